/*
 * Holds one history entry: ids, action, timestamp string and CreditHistoryInfo details, each
 * nullable.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

/**
 * Every field defaults to null.
 */
@Suppress("NotJsonSerializable")
@Keep
data class GetTokenHistoryResult(
        val id: String? = null,
        val uniqueId: String? = null,
        val targetId: String? = null,
        val creatorId: String? = null,
        val action: String? = null,
        val timestamp: String? = null,
        val info: CreditHistoryInfo? = null
)
