package com.torletro.youcammakeup.camera

import qw.a_2

/**
 * Restores the preview before closing the back button.
 */
internal class ReleaseCameraAction internal constructor(private val ctrl: AiRecommendCameraCtrl) : a_2 {
    override fun run() {
        setPreviewVisibleFor(ctrl, true)
        ctrl.getBackButton().close()
    }

}
