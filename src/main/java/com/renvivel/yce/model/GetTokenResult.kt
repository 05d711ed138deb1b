/*
 * Holds token record fields: ids, target type, expiry string and integer amount, initAmt and grace
 * values.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class GetTokenResult(
        val id: String? = null,
        val uniqueId: String? = null,
        val targetId: String? = null,
        val targetType: String? = null,
        val expiry: String? = null,
        val amount: Int? = null,
        val initAmt: Int? = null,
        val grace: Int? = null
)
