/*
 * Picker that gives its base class the AI wardrobe makeup and beauty modes.
 */
package com.torletro.youcammakeup.activity

import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

class AiWardrobePickerActivity : AiClothingPickerActivity() {
    override val makeupMode: MakeupMode
        get() = MakeupMode.AI_WARDROBE

    override val beautyMode: BeautyMode
        get() = BeautyMode.AI_WARDROBE
}
