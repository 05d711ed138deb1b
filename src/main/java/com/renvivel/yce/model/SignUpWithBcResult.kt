/*
 * Holds nullable sign-up fields: two IDs, three tokens and a firstTime flag.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class SignUpWithBcResult(
    val enUniqueId: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val eternalId: String? = null,
    val bcAccessToken: String? = null,
    val firstTime: Boolean? = null
)
