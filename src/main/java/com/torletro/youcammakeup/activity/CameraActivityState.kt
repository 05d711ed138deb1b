package com.torletro.youcammakeup.activity

import com.torletro.youcammakeup.camera.CameraCtrl

/**
 * The camera after the store: a pro camera refreshes the store state and the open panel's items,
 * and with online effects applies the preview's makeup again.
 */
fun CameraActivity.updateCameraState(isPro: Boolean, isOnlineEffect: Boolean) {
    val ctrl = cameraController as? CameraCtrl ?: return
    if (isPro) ctrl.bindPanelEvents()
    if (isOnlineEffect) CameraCtrl.refreshPanel2(ctrl)
}
