/*
 * Callback pair an observer implements to hear sign-in and sign-out changes.
 */
package com.renvivel.utils

interface AuthStateListener {
    fun onSignedIn()
    fun onSignedOut()
}
