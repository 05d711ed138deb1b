/*
 * Runs the clothing test in a Flutter engine started at aiClothingTestMain. The base applier
 * supplies the exported image path, and this class adds the effect's guid, effect name and apply
 * area. It stores the clothing host handler in primaryHandler.
 */
package com.torletro.youcammakeup.activity.moduletest

import com.torletro.youcammakeup.flutter.AiClothingHostApi
import com.torletro.youcammakeup.flutter.AiModuleTestingApi
import app.channel.BinaryMessenger

class AiClothingTestEffect(effect: EffectApplier.TestEffect) : FlutterEffectApplier(effect) {
    override val mainEntryName = "aiClothingTestMain"
    override val applierName = "AiClothingApplier"

    override fun runFlutterProcess(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit,
    ) {
        // A null guid, effect name or apply area is sent as an empty string. The completion
        // receives the result image path, or null when there is none.
        AiModuleTestingApi.runClothing(
            binaryMessenger,
            imagePath = imagePath,
            guid = effect.guid ?: "",
            effectName = effect.effectName ?: "",
            applyArea = effect.applyArea ?: "",
            completion = completion,
        )
    }

    override fun registerHandler(binaryMessenger: BinaryMessenger) {
        primaryHandler = AiClothingHostApi(binaryMessenger)
    }
}
