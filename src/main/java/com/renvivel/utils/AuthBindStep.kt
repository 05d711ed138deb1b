/*
 * Forwards the account type, purchase, order id and callback to YceApiRepositoryUtils.authBind as
 * a first attempt.
 */
package com.renvivel.utils

import com.android.vending.billing.util.Purchase
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.AuthResult

internal suspend fun authBindStep(
    accType: AuthUserType,
    purchase: Purchase,
    orderId: String,
    callback: ResultCallback<AuthResult>
) {
    // Passing isRetry as false marks this call as the initial attempt.
    YceApiRepositoryUtils.authBind(
        accType = accType,
        purchase = purchase,
        orderId = orderId,
        callback = callback,
        isRetry = false
    )
}
