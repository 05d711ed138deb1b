/*
 * Groups credit token items with an optional comment and client info.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class CreditHistoryInfo(
    val tokens: List<CreditHistoryInfoItem>? = null,
    val comment: String? = null,
    val clientInfo: CreditHistoryClientInfo? = null
)
