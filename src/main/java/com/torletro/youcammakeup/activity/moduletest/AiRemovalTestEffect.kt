/*
 * Runs the removal test in a Flutter engine started at aiRemovalTestMain, sending only the image
 * path. It stores the removal host handler in quaternaryHandler.
 */
package com.torletro.youcammakeup.activity.moduletest

import com.torletro.youcammakeup.flutter.AiModuleTestingApi
import com.torletro.youcammakeup.flutter.AiRemovalHostApi
import app.channel.BinaryMessenger

class AiRemovalTestEffect(effect: EffectApplier.TestEffect) : FlutterEffectApplier(effect) {
    override val mainEntryName = "aiRemovalTestMain"
    override val applierName = "AiRemovalApplier"

    override fun runFlutterProcess(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit,
    ) {
        AiModuleTestingApi.runRemoval(binaryMessenger, imagePath, completion)
    }

    override fun registerHandler(binaryMessenger: BinaryMessenger) {
        // This is the only applier that uses the fourth handler slot, which releaseEngine clears
        // after the run.
        quaternaryHandler = AiRemovalHostApi(binaryMessenger)
    }
}
