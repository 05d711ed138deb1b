/*
 * Holds a nullable publicKey string, defaulting to null.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Suppress("NotJsonSerializable")
@Keep
data class MiscResult(
        val publicKey: String? = null
)
