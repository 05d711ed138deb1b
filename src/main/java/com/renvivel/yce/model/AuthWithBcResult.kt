/*
 * Same fields as AuthResult, plus an extra nullable bcAccessToken.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class AuthWithBcResult(val accessToken: String? = null, val refreshToken: String? = null, val eternalId: String? = null, val bcAccessToken: String? = null)
