/*
 * When an image-state task succeeds, this callback refreshes the panel's save button and the edit
 * activity's buttons. It passes sessionManager.c() twice, then b(), then true.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.pf.common.utility.ConditionalGuards
import futures.TaskCallback

class ValsavelImageStateCallback(private val panel: ValsavelPanel) : TaskCallback<ImageStateInfo>() {
    override fun onSuccess(imageState: ImageStateInfo) {
        // Stops here if the panel fragment is no longer alive.
        if (!ConditionalGuards.isFragmentAlive(panel)) return
        with(panel) {
            refreshSaveButton()
            getEditActivity()?.updateButtonsEnabled(
                sessionManager.c(),
                sessionManager.c(),
                sessionManager.b(),
                true
            )
        }
    }
}
