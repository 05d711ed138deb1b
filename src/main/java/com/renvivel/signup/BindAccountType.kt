/*
 * Kinds of account binding; @Keep keeps the enum names intact under shrinking, and fromValue
 * matches those names exactly.
 */
package com.renvivel.signup

import androidx.annotation.Keep

@Keep
enum class BindAccountType {
    BIND, REMINDER;

    companion object {
        /**
         * Matching is case-sensitive: null, "bind" or any other string throws
         * IllegalArgumentException rather than falling back to a default.
         */
        fun fromValue(value: String?): BindAccountType {
            return when (value) {
                "BIND" -> BIND
                "REMINDER" -> REMINDER
                else -> throw IllegalArgumentException("Unknown BindAccountType: $value")
            }
        }
    }
}
