/*
 * Handles the two buttons of the capture preview dialog for ctrl. onOk hides the shot controls and
 * passes the captured result on. onCancel closes the busy session if there is one, turns live
 * makeup off, resumes the preview task runner paused at capture, and stops the camera.
 */
package com.torletro.youcammakeup.camera

import com.torletro.youcammakeup.widgetpool.dialogs.AiRecommendPreviewDialog
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveMakeupCtrl

internal class PreviewDialogListener internal constructor(private val ctrl: AiRecommendCameraCtrl, private val result: LiveMakeupCtrl.CaptureResult?) : AiRecommendPreviewDialog.Listener {
    override fun onOk() {
        Log.debug(TAG, "AiRecommendPreviewDialog onOkClicked")
        hideShotControlsFor(ctrl)
        handleResultFor(ctrl, result)
    }

    override fun onCancel() {
        Log.debug(TAG, "AiRecommendPreviewDialog onCancelClicked")
        getBusySessionFor(ctrl)?.close()
        LiveMakeupCtrl.setLiveMakeupEnabled(false)
        getPreviewTaskRunnerFor(ctrl).resume()
        stopCameraFor(ctrl)
    }

    companion object {
        private const val TAG = "AiRecommendCameraCtrl"
    }

}
