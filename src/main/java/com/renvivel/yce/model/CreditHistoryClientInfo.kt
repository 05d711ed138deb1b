/*
 * Holds one optional creditDetailFeatureName; @Keep keeps it through code shrinking.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class CreditHistoryClientInfo(
        val creditDetailFeatureName: String? = null
)
