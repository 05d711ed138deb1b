/*
 * Runs the camera screen under its own live-setting key, set before the base camera is created and
 * reset once it is destroyed.
 */
package com.torletro.youcammakeup.activity

import android.os.Bundle
import com.pf.makeupcam.camera.LiveSettingCtrl

class AiBaTryLookCameraActivity : CameraActivity() {
    companion object;

    override fun onCreate(savedInstanceState: Bundle?) {
        LiveSettingCtrl.setKey("AI_BA_TRY_LOOK_LIVE_SETTING_CONTROL_KEY")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveSettingCtrl.resetKey()
    }
}
