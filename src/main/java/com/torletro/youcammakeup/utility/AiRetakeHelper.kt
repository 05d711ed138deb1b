package com.torletro.youcammakeup.utility

import android.app.Activity
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.AiRetakeSetting

/** The AI retake room's save step on the edit view. */
class AiRetakeHelper {
    companion object {
        /** The retake result as the edit view's new image state, its makeup state marked with a retake setting. */
        @JvmStatic
        fun saveToGlobalHistory(activity: Activity, resultPath: String) =
            AITextToImageHelper.saveResultToGlobalHistory(activity, resultPath) { it.setRetakeSetting(AiRetakeSetting()) }
    }
}
