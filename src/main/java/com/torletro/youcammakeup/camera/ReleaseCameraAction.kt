/*
 * Rx completion action that makes ctrl's preview visible again and closes its back button.
 */
package com.torletro.youcammakeup.camera

import io.reactivex.functions.Action

internal class ReleaseCameraAction internal constructor(private val ctrl: AiRecommendCameraCtrl) : Action {
    override fun run() {
        setPreviewVisibleFor(ctrl, true)
        ctrl.getBackButton().close()
    }

}
