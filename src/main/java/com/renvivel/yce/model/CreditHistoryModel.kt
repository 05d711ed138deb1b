/*
 * One credit history entry; id, creditActionType, amount, timestamp and date are required, while
 * the other fields are nullable and default to null.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep
import com.renvivel.yce.CreditActionType

@Keep
data class CreditHistoryModel(
    val id: String,
    val uniqueId: String? = null,
    val creatorId: String? = null,
    val creditActionType: CreditActionType,
    val amount: Int,
    val timestamp: Long,
    val expTimestamp: Long? = null,
    val date: String,
    val title: String? = null,
    val action: String? = null
)
