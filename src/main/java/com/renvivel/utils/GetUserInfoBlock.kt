/*
 * Fetches the signed-in user's info with the given access token on a coroutine launched in the
 * supplied scope, then hands the outcome to the callback. A non-null result is the only success
 * signal. When no result comes back on a first attempt, the failure goes to refreshTokenAndRetry,
 * which may rerun the request through userInfoWithAuth; a retry attempt reports the failure
 * straight to the callback.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

@Suppress("SameParameterValue")
internal suspend fun getUserInfoBlock(
    scope: CoroutineScope,
    accessToken: String?,
    tag: String,
    isRemote: Boolean,
    callback: ResultCallback<YceUserInfo>,
    isRetry: Boolean
) {
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    val requestBody = mutableMapOf<String, Any?>().also { body ->
        body["accessToken"] = accessToken
    }

    // The token is masked: the log shows "***" when a token is present and null otherwise.
    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: isRemote: $isRemote, accessToken = ${if (requestBody["accessToken"] != null) "***" else null}"
    )

    val (isSuccessful, result, apiFailure) = scope.async {
        YceApiRepositoryUtils.fetchUserInfo(yceResult, requestBody)
    }.await()

    // The isSuccessful flag is ignored here; only a non-null result counts as success.
    if (result != null) {
        callback.onSuccess(result)
    } else {
        // When the call yields neither a result nor a failure, a generic error naming the tag is
        // made so the callback always gets a reason.
        val failure = apiFailure ?: ApiCommonError("Unknown error occurred during $tag")
        if (!isRetry) {
            YceApiRepositoryUtils.refreshTokenAndRetry(failure, { YceApiRepositoryUtils.userInfoWithAuth(isRemote, callback) }, callback::onFailure, isRemote)
        } else {
            callback.onFailure(failure)
        }
    }
}
