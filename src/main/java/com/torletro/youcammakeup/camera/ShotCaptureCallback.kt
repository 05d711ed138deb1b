/*
 * Receives the outcome of the shot-button capture. On success it moves to the main thread and
 * shows an AiRecommendPreviewDialog with the captured image, wired to a PreviewDialogListener that
 * holds the same result. On failure it logs the error, closes any busy session and shows the
 * timeout dialog.
 */
package com.torletro.youcammakeup.camera

import threading.ThreadUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.torletro.youcammakeup.widgetpool.dialogs.AiRecommendPreviewDialog
import com.torletro.youcammakeup.kernelctrl.viewengine.TaskCallback

/**
 * Callback for the capture started by the shot button.
 */
internal class ShotCaptureCallback internal constructor(private val ctrl: AiRecommendCameraCtrl) : TaskCallback<LiveMakeupCtrl.CaptureResult?>() {
    override fun onSuccess(result: LiveMakeupCtrl.CaptureResult?) {
        Log.debug(TAG, "shotButton onSuccess result: $result")
        // Dialog creation is posted to the main thread, where Android UI work has to run.
        ThreadUtils.postToMainThread { showPreviewDialog(ctrl, result) }
    }

    override fun onFailure(t: Throwable) {
        Log.errorWithThrowable(TAG, "shotButton click", t)
        getBusySessionFor(ctrl)?.close()
        showTimeoutDialogFor(ctrl)
    }

    companion object {
        private const val TAG = "AiRecommendCameraCtrl"
        private fun showPreviewDialog(ctrl: AiRecommendCameraCtrl, result: LiveMakeupCtrl.CaptureResult?) {
            val dialog = AiRecommendPreviewDialog(ctrl.activity)
            // A null result gives the dialog a null image, and the listener still receives the
            // null result.
            dialog.setPreviewImage(result?.image)
            dialog.setListener(PreviewDialogListener(ctrl, result))
            dialog.show()
        }
    }

}
