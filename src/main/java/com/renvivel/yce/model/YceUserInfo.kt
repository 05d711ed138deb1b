/*
 * Holds a user's profile fields, all optional, and can serialize them to a JSON string.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class YceUserInfo(
    val userId: String? = null,
    val locale: String? = null,
    val accounts: List<AccountInfo>? = null,
    val email: String? = null,
    val emailStatus: String? = null,
    val name: String? = null,
    val altName: String? = null,
    val picture: String? = null,
    val avatarUrl: String? = null,
    val optIn: Boolean? = null
) {
    /**
     * Default Gson settings leave null fields out of the output.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
