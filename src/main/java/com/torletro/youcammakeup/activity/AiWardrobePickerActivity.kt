package com.torletro.youcammakeup.activity

import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

/**
 * This variant only switches the makeup and beauty modes to AI_WARDROBE for the base picker.
 */
class AiWardrobePickerActivity : AiClothingPickerActivity() {
    override fun getMakeupMode(): MakeupMode {
        return MakeupMode.AI_WARDROBE
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.AI_WARDROBE
    }
}
