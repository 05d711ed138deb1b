/*
 * Forwards sign-in and sign-out notices to one weakly held listener, doing nothing once it is
 * unset or collected.
 */
package com.renvivel.utils

import java.lang.ref.WeakReference

object AuthStateNotifier {

    @JvmField
    var listener: WeakReference<AuthStateListener>? = null

    fun notifySignedIn() {
        listener?.get()?.onSignedIn()
    }

    fun notifySignedOut() {
        listener?.get()?.onSignedOut()
    }
}
