/*
 * Shows the server environment name on an activity when TestConfigHelper reports a non-empty one.
 * All the work happens in the constructor, so the activity's content must already hold the stub.
 */
package com.torletro.youcammakeup.unit

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class ServerEnvNoticeBanner(scope: Activity) {

    init {
        val envName: CharSequence? = TestConfigHelper.getInstance().envName
        if (!envName.isNullOrEmpty()) {
            // Inflating replaces the stub in the layout, so this needs the stub still in place and
            // can succeed only once per activity.
            scope.findViewById<ViewStub>(R.id.server_env_notice_text).inflate()
            scope.findViewById<TextView>(R.id.server_env_text).apply {
                text = envName
                visibility = View.VISIBLE
            }
        }
    }
}
