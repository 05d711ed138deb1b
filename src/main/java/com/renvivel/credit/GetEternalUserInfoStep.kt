/*
 * Refreshes the saved eternal token, then fetches eternal user info for EternalUserInfoCallback;
 * any exception or missing value ends the step silently.
 */
package com.renvivel.credit

import com.renvivel.utils.YceApiRepositoryUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

private suspend fun CoroutineScope.getEternalUserInfoStep(successCallback: (() -> Unit)?) {
    val updated = try {
        // With no saved eternal account there is nothing to refresh.
        val eternalId = EternalPrefs.getEternalAccountInfo()?.eternalId ?: return

        async {
            YceApiRepositoryUtils.updateEternalToken(eternalId) {
                // failure is ignored here
            }
        }.await()
    } catch (e: Exception) {
        return
    }

    try {
        if (updated) {
            // The access token is read again from EternalPrefs after the refresh.
            EternalPrefs.getEternalAccountInfo()?.accessToken?.let {
                YceApiRepositoryUtils.getUserInfo(it, false, EternalUserInfoCallback(successCallback))
            }
        }
    } catch (e: Exception) {
        return
    }
}
