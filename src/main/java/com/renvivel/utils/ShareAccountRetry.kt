package com.renvivel.utils

import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ShareResult
import request.signing.YcePreferences

/**
 * Handles retry logic for share account operations.
 * Retries with the latest stored user access token.
 *
 * @param callback Callback to receive retry results
 * @param previousFailure The failure from the first attempt
 */
internal suspend fun YceApiRepositoryUtils.shareAccountRetry(
    callback: ResultCallback<ShareResult>,
    previousFailure: ApiFailure
) {
    // Reads the token fresh from storage so a token updated by the account refresh is used.
    val latestUserAuth = YcePreferences.store.getUserAuth()
    val latestAccessToken = latestUserAuth?.accessToken
    if (latestAccessToken != null) {
        // Passes true as the retry flag, which stops the step from refreshing and retrying again.
        shareAccount(latestAccessToken, callback, true)
    } else {
        // With no stored token the caller gets the first attempt's failure, not a new one.
        callback.onFailure(previousFailure)
    }
}
