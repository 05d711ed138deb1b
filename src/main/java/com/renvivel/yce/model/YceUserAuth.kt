/*
 * Carries the account type and tokens together and turns them into a JSON string by reflection
 * over its fields.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep
import com.google.gson.Gson
import com.renvivel.yce.AccType

@Keep
data class YceUserAuth(
        val userType: AccType? = null,
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val eternalId: String? = null,
    val bcAccessToken: String? = null
) {
    /**
     * Gson's default settings leave null fields out of the output.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
