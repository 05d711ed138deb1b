/*
 * Signs the user out by wiping the sign-in state stored in YcePreferences, then passing the
 * sign-out on through YceApiRepositoryUtils.
 */
package com.renvivel.utils

import request.signing.YcePreferences

object AccountLogoutHelper {
    fun logout() {
        clearAuthState()
        syncSignOut()
    }

    fun syncSignOut() {
        YceApiRepositoryUtils.notifySignOut(true, false)
    }

    fun clearAuthState() {
        YcePreferences.apply {
            setSignIn(false)
            setUserAuth(null)
            setUserInfo(null)
            setSignUpFromVerifiedBcAccount(false)
            setSharingAccount(false)
        }
    }
}
