/*
 * Runs the enhance test in a Flutter engine started at aiEnhanceTestMain, sending only the image
 * path. It stores the enhance host handler in secondaryHandler.
 */
package com.torletro.youcammakeup.activity.moduletest

import com.torletro.youcammakeup.flutter.AiEnhanceHostApi
import com.torletro.youcammakeup.flutter.AiModuleTestingApi
import app.channel.BinaryMessenger

class AiEnhanceTestEffect(effect: EffectApplier.TestEffect) : FlutterEffectApplier(effect) {
    override val mainEntryName = "aiEnhanceTestMain"
    override val applierName = "AiEnhanceApplier"

    override fun runFlutterProcess(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit,
    ) {
        AiModuleTestingApi.runEnhance(binaryMessenger, imagePath, completion)
    }

    override fun registerHandler(binaryMessenger: BinaryMessenger) {
        // AiLightingTestEffect fills this same slot, because both register an AiEnhanceHostApi.
        secondaryHandler = AiEnhanceHostApi(binaryMessenger)
    }
}
