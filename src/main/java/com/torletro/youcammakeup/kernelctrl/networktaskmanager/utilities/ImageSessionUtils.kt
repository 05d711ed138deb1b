package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

/**
 * The editor menu's show steps: a group's list (makeup, retouch, accessories) is shown (notifyShown), or a tab's
 * list is back (finishShow).
 */
object ImageSessionUtils {

    @JvmStatic
    var isGroupShown = false
        private set

    @JvmStatic
    fun notifyShown() {
        isGroupShown = true
    }

    @JvmStatic
    fun finishShow() {
        isGroupShown = false
    }
}
