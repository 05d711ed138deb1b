/*
 * Signs the user out by passing the refresh and BC access tokens to
 * YceApiRepositoryUtils.signOutWithBcRequest and suspending until it returns. The callback
 * receives the response string on success, or else the returned failure or a generic error naming
 * the tag.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.YceInitResult
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * @Description: performs the actual sign out with BC operation
 */
internal suspend fun signOutWithBc(
    refreshToken: String,
    bcAccessToken: String,
    tag: String,
    callback: ResultCallback<String>
) {
    // The init result is read once here and handed unchanged to the request.
    val yceResult: YceInitResult? = YceApiRepositoryUtils.apiCallback?.fetchInitResult()

    val requestBody = mutableMapOf<String, Any?>().apply {
        put("refreshToken", refreshToken)
        put("bcAccessToken", bcAccessToken)
    }

    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: refreshToken = ${maskToken(requestBody["refreshToken"])}, " +
                "bcAccessToken = ${maskToken(requestBody["bcAccessToken"])}"
    )

    val (isSuccessful, response, error) = coroutineScope {
        async { YceApiRepositoryUtils.signOutWithBcRequest(yceResult, requestBody) }
    }.await()

    // Success depends only on a non-null response; the isSuccessful flag from the Triple is not
    // consulted.
    if (response != null) {
        callback.onSuccess(response)
    } else {
        callback.onFailure(error ?: ApiCommonError("Unknown error occurred during $tag"))
    }
}

// Tokens are only shown as present or absent in the log
private fun maskToken(value: Any?): String? = value?.let { "***" }
