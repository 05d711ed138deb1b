/*
 * Holds one nullable log string; @Keep preserves it through code shrinking.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class TrackResult(
    val log: String? = null
)
