/*
 * Maps two target types to string codes; fromValue reverses this, returning null for null or any
 * unrecognised code.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class TargetType(val value: String) {
    subs("DUR-SUB-TKN"),
    inapp("DUR-PAYS-TKN");

    companion object {
        fun fromValue(value: String?): TargetType? {
            return when (value) {
                "DUR-SUB-TKN" -> subs
                "DUR-PAYS-TKN" -> inapp
                else -> null
            }
        }
    }
}
