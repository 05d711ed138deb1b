/*
 * Runs the expansion test in a Flutter engine started at aiExpansionTestMain, passing only the
 * image path. The base applier reads back the result path that is handed to completion.
 */
package com.torletro.youcammakeup.activity.moduletest

import com.torletro.youcammakeup.flutter.AiModuleTestingApi
import com.torletro.youcammakeup.flutter.ExpansionHostApi
import app.channel.BinaryMessenger

class AiExpansionTestEffect(effect: EffectApplier.TestEffect) : FlutterEffectApplier(effect) {
    override val mainEntryName = "aiExpansionTestMain"
    override val applierName = "AiExpansionApplier"

    override fun runFlutterProcess(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit,
    ) {
        AiModuleTestingApi.runExpansion(binaryMessenger, imagePath, completion)
    }

    override fun registerHandler(binaryMessenger: BinaryMessenger) {
        // Kept in tertiaryHandler, which releaseEngine clears when the run ends.
        tertiaryHandler = ExpansionHostApi(binaryMessenger)
    }
}
