/*
 * Wraps a single nullable enUniqueId field, null by default.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class SendVerificationCodeResult(
    val enUniqueId: String? = null
)
