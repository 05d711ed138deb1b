/*
 * Holds one process-wide AuthEventTracker; it stays null until set, and each set replaces the
 * previous one.
 */
package com.renvivel.utils

object EventCallbackHolder {
    @JvmField
    var eventCallback: AuthEventTracker? = null

    fun getCallback(): AuthEventTracker? {
        return eventCallback
    }

    fun setCallback(eventCallback: AuthEventTracker) {
        this.eventCallback = eventCallback
    }
}
