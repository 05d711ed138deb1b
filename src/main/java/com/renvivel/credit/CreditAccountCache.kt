package com.renvivel.credit

import com.renvivel.yce.model.YceUserInfo

/** The credit account kept on this device (the eternal account), for when no one is signed in. */
object CreditAccountCache {
    fun getCachedUserInfo(): YceUserInfo? = EternalPrefs.getEternalUserInfo()
}
