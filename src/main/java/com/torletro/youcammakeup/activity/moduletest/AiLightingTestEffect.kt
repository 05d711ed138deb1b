/*
 * Runs the lighting test in a Flutter engine started at aiLightingTestMain, sending the image path
 * together with the effect's intensity.
 */
package com.torletro.youcammakeup.activity.moduletest

import com.torletro.youcammakeup.flutter.AiEnhanceHostApi
import com.torletro.youcammakeup.flutter.AiModuleTestingApi
import app.channel.BinaryMessenger

class AiLightingTestEffect(effect: EffectApplier.TestEffect) : FlutterEffectApplier(effect) {
    override val mainEntryName = "aiLightingTestMain"
    override val applierName = "AiLightingApplier"

    override fun runFlutterProcess(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit,
    ) {
        // A missing intensity becomes 1.0; any other value is converted to a Double as it is.
        val intensity = effect.intensity?.toDouble() ?: 1.0
        AiModuleTestingApi.runLighting(binaryMessenger, imagePath, intensity, completion)
    }

    override fun registerHandler(binaryMessenger: BinaryMessenger) {
        // Reuses the enhance host handler, so lighting and enhance share secondaryHandler.
        secondaryHandler = AiEnhanceHostApi(binaryMessenger)
    }
}
