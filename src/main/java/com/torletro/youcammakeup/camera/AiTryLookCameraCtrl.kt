package com.torletro.youcammakeup.camera

import com.pf.makeupcam.camera.MakeupCameraCtrl

/**
 * What the AI try-look list (consultationmode.AiBaTryLookAdapter) needs from the camera it applies
 * the chosen look on: the camera's makeup kernel, and where the applied look's name is shown.
 * No screen of the app holds such a camera, so nothing implements it.
 */
interface AiTryLookCameraCtrl {
    fun getMakeupCamCtrl(): MakeupCameraCtrl

    fun setLookName(lookName: String)
}
