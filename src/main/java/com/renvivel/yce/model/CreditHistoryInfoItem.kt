/*
 * One token entry with ids, an amount, and lastAmt/curAmt and lastExp/curExp values, all nullable.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class CreditHistoryInfoItem(
    val id: String? = null,
    val groupId: String? = null,
    val amount: Int? = null,
    val lastAmt: Int? = null,
    val curAmt: Int? = null,
    val lastExp: String? = null,
    val curExp: String? = null
)
