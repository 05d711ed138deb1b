/*
 * Pairs the two optional account records so they can be serialized together as one JSON object.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep
import com.google.gson.Gson
import com.renvivel.credit.EternalAccountInfo

/**
 * User info including eternalAccountInfo and YceAccountInfo
 */
@Keep
data class YceWithEternalAccountInfo(
        val eternalAccountInfo: EternalAccountInfo? = null,
        val yceAccountInfo: YceAccountInfo? = null
) {
    /**
     * Default Gson settings omit a record that is null.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
