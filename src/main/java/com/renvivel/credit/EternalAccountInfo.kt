/*
 * Holds the eternal account's tokens, id and optional email, all nullable, and serialises them to
 * JSON with Gson.
 */
package com.renvivel.credit

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class EternalAccountInfo(
    val accessToken: String?,
    val refreshToken: String?,
    val eternalId: String?,
    val email: String? = null
) {
    fun toJson(): String = Gson().toJson(this)
}
