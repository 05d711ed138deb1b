/*
 * Pairs a nullable access token with a nullable refresh token.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class ShareResult(
    val accessToken: String? = null,
    val refreshToken: String? = null
)
