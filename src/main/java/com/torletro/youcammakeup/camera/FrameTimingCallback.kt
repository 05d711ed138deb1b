/*
 * Reports how long after startTimeMillis each processed frame arrived by pushing the elapsed
 * milliseconds into ctrl's frame-tick subject.
 */
package com.torletro.youcammakeup.camera

import com.pf.makeupcam.camera.FrameProcessor

internal class FrameTimingCallback internal constructor(private val startTimeMillis: Long, private val ctrl: AiRecommendCameraCtrl) : FrameProcessor.FrameCallback<FrameProcessor.Frame> {
    override fun onFrameProcessed(frame: FrameProcessor.Frame) {
        // For example, a start of 1000 and a frame processed at 1250 emits 250.
        val dt = System.currentTimeMillis() - startTimeMillis
        getFrameTickSubjectFor(ctrl).onNext(dt)
    }

    override fun onFrameReleased(frame: FrameProcessor.Frame) {
    }

}
