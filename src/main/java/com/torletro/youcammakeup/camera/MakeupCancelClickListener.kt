/*
 * Dialog button handler that abandons the session: it turns live makeup off, resumes the preview
 * task runner paused at capture start, and stops ctrl's camera.
 */
package com.torletro.youcammakeup.camera

import android.content.DialogInterface
import com.pf.makeupcam.camera.LiveMakeupCtrl

internal class MakeupCancelClickListener internal constructor(private val ctrl: AiRecommendCameraCtrl) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        LiveMakeupCtrl.setLiveMakeupEnabled(false)
        getPreviewTaskRunnerFor(ctrl).resume()
        stopCameraFor(ctrl)
    }

}
