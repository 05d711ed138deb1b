/*
 * Holds fifteen nullable strings named after user and account operations, such as auth, refresh
 * and getTokenHistory, each null unless set.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class UserResult(
    val auth: String? = null,
    val reqVerify: String? = null,
    val signUpWithBc: String? = null,
    val authWithBc: String? = null,
    val revokeWithBc: String? = null,
    val deleteAccountWithBc: String? = null,
    val deleteAccount: String? = null,
    val getUserInfo: String? = null,
    val refresh: String? = null,
    val getToken: String? = null,
    val getTokenHistory: String? = null,
    val update: String? = null,
    val updateWithBc: String? = null,
    val shareAccount: String? = null,
    val cancelShareAccount: String? = null
)
