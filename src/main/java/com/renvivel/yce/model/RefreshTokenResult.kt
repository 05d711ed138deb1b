/*
 * Holds nullable access and refresh token strings plus a nullable sharing flag.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Suppress("NotJsonSerializable")
@Keep
data class RefreshTokenResult(
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val sharing: Boolean? = null
)
