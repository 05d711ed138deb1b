/*
 * Holds pay-as-you-go and subscription credit amounts with their expiry timestamps, with every
 * field defaulting to zero. It serialises itself to JSON with Gson and sums both amounts.
 */
package com.renvivel.credit

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class CreditInfoModel(
    val payAsYouGoAmount: Int = 0,
    val payAsYouGoSoonExpiry: Int = 0,
    val payAsYouGoExpiryTimeStamp: Long = 0,
    val subscriptionAmount: Int = 0,
    val subscriptionExpiryTimeStamp: Long = 0
) {
    fun toJson(): String = Gson().toJson(this)

    fun getTotalAmount(): Int = payAsYouGoAmount + subscriptionAmount
}
