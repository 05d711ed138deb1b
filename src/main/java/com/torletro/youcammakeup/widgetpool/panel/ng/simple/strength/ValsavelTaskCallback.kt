/*
 * Sends a beautifier task's result to the panel: saveTaskResult when isSave is true,
 * onResultReceived otherwise. onComplete sets isPanelVisible to false.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import futures.TaskCallback

class ValsavelTaskCallback(val isSave: Boolean, val panel: ValsavelPanel) : TaskCallback<BeautifierTaskInfo>() {
    override fun onComplete() {
        with(panel) {
            isPanelVisible = false
        }
    }

    override fun onSuccess(result: BeautifierTaskInfo) {
        with(panel) {
            if (isSave) saveTaskResult(result)
            else onResultReceived(result)
        }
    }
}
