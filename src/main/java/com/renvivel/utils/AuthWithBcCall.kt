/*
 * Runs authWithBc with its last flag set to true, passing every other argument unchanged.
 */
package com.renvivel.utils

import com.renvivel.yce.AccType
import com.renvivel.yce.model.AuthWithBcResult

internal suspend fun authWithBcCall(
    accType: AccType,
    idToken: String,
    callback: ResultCallback<AuthWithBcResult>
) {
    YceApiRepositoryUtils.authWithBc(accType, idToken, callback, true)
}
