/*
 * Refreshes the stored eternal account credentials, then runs the success callback. An account
 * with an eternalId goes through the eternal-token update. Otherwise its refresh token is
 * exchanged for new tokens, and the updated info is saved to EternalPrefs before the success
 * callback runs.
 */
package com.renvivel.utils

import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import kotlinx.coroutines.CoroutineScope

internal suspend fun refreshEternalAccountInfoBlock(
    scope: CoroutineScope,
    eternalInfo: EternalAccountInfo?,
    onSuccessCallback: suspend () -> Unit,
    onFailedCallback: (ApiFailure) -> Unit,
    tag: String
) {
    val eternalId = eternalInfo?.eternalId
    if (eternalId != null) {
        // Success is only reported when the update returns true; failures reach onFailedCallback
        // inside that call.
        val isSuccess = refreshEternalIsSuccessBlock(scope, eternalId, onFailedCallback)
        if (isSuccess) onSuccessCallback()
    } else {
        // With neither an eternalId nor a refresh token, the function returns without calling
        // either callback.
        val refreshToken = eternalInfo?.refreshToken ?: return
        val (result, apiFailure) = YceApiRepositoryUtils.refreshToken(refreshToken)

        if (result != null) {
            // copy keeps every other account field and replaces only the two tokens.
            val newEternal =
                eternalInfo.copy(accessToken = result.accessToken, refreshToken = result.refreshToken)
            EternalPrefs.saveEternalAccountInfo(newEternal.toJson())
            onSuccessCallback()
        } else {
            onFailedCallback(apiFailure ?: ApiCommonError("Unknown error occurred during $tag"))
        }
    }
}
