/*
 * Camera screen for the AI hairstyle feature. Before the base camera starts, it switches live
 * settings to a hairstyle-specific key and sends a take-photo landing event; after the base
 * teardown, it resets the live settings.
 */
package com.torletro.youcammakeup.activity

import android.os.Bundle
import com.torletro.youcammakeup.clflurry.YMKAIHairStyleLandingPageEvent
import com.torletro.youcammakeup.utility.AIHairStyleHelper
import com.pf.makeupcam.camera.LiveSettingCtrl

class AiHairStyleCameraActivity : CameraActivity() {

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LiveSettingCtrl.setKey("AI_HAIRSTYLE_LIVE_SETTING_CONTROL_KEY")
        YMKAIHairStyleLandingPageEvent.builder()
                .setOperation(YMKAIHairStyleLandingPageEvent.Builder.Operation.take_photo)
                .setSource(getLandingSource())
                .send()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the key set in onCreate.
        LiveSettingCtrl.reset()
    }

    // 參考 AiHairStylePickerActivity
    fun getLandingSource(): YMKAIHairStyleLandingPageEvent.Builder.Source {
        return AIHairStyleHelper.getFlurrySource()
    }
}
