package com.torletro.youcammakeup.utility

import android.app.Activity
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper

/**
 * The AI lighting room's helper (AiLightingActivity): the AI enhance room's helper under the
 * lighting screen. Its result is saved to the edit session's global state the way the enhance
 * result is.
 */
open class AiLightingEnhanceHelper(
    imageBufferWrapper: ImageBufferWrapper,
    entrySource: AIHelper.EntrySource,
    activity: Activity,
    afterInit: Runnable
) : AiEnhanceHelper(imageBufferWrapper, entrySource, activity, afterInit) {

    companion object companion {
        /** The saved lighting result becomes the edit session's global state. */
        fun save(activity: Activity, savedPath: String, score: Int) {
            AiEnhanceHelper.detectFaceAndSaveGlobalState(activity, savedPath)
        }

        /** As save; then runs once the new state is saved. */
        fun saveAndThen(activity: Activity, savedPath: String, score: Int, then: Runnable) {
            AiEnhanceHelper.detectFaceAndSaveGlobalState(activity, savedPath, then)
        }
    }
}
