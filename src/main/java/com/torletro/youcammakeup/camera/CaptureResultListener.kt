/*
 * Links a LiveMakeupCtrl capture to a SettableFuture. When capture begins, the preview task runner
 * for ctrl is paused. When capture finishes, the future is completed with the result so a waiting
 * caller can continue.
 */
package com.torletro.youcammakeup.camera

import com.google.common.util.concurrent.SettableFuture
import com.pf.makeupcam.camera.LiveMakeupCtrl

internal class CaptureResultListener : LiveMakeupCtrl.CaptureListener {
    private val future: SettableFuture<LiveMakeupCtrl.CaptureResult>
    private val ctrl: AiRecommendCameraCtrl

    internal constructor(future: SettableFuture<LiveMakeupCtrl.CaptureResult>, ctrl: AiRecommendCameraCtrl) {
        this.future = future
        this.ctrl = ctrl
    }

    override fun onCaptureStart() {
        getPreviewTaskRunnerFor(ctrl).pause()
    }

    /**
     * The runner is not resumed here. The cancel handlers resume it.
     */
    override fun onCaptureDone(captureResult: LiveMakeupCtrl.CaptureResult) {
        future.set(captureResult)
    }

}
