/*
 * Reopens ctrl's camera, then posts the live-makeup disable to ctrl's main handler. The disable
 * therefore runs on that handler's thread after the open call returns.
 */
package com.torletro.youcammakeup.camera

import com.pf.makeupcam.camera.LiveMakeupCtrl

internal class MakeupResetRunnable internal constructor(private val ctrl: AiRecommendCameraCtrl) : Runnable {
    override fun run() {
        openCameraFor(ctrl)
        postDisableLiveMakeup()
    }

    fun postDisableLiveMakeup() {
        getMainHandlerFor(ctrl).post { disableLiveMakeup() }
    }

    fun disableLiveMakeup() {
        LiveMakeupCtrl.setLiveMakeupEnabled(false)
    }

}
