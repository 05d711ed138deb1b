/*
 * Holds access and refresh tokens plus an eternalId; each one is nullable.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class AuthResult(val accessToken: String? = null, val refreshToken: String? = null, val eternalId: String? = null)
