/*
 * Builds the token-refresh request body and runs the request on an async job in the given scope,
 * waiting for its outcome. The result and failure are returned as a pair, and the success flag is
 * only logged. The body carries the refresh token plus a misc map that gets a gptId when the api
 * callback supplies a user id.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.RefreshTokenResult
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun refreshTokenBlock(
    scope: CoroutineScope,
    refreshToken: String,
    tag: String
): Pair<RefreshTokenResult?, ApiFailure?> {
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    val requestBody = mutableMapOf<String, Any?>().also { body ->
        body["refreshToken"] = refreshToken
        // misc is always sent, but as an empty map when there is no apiCallback or getUserId
        // returns null.
        body["misc"] = mutableMapOf<String, Any?>().also { misc ->
            YceApiRepositoryUtils.apiCallback?.let { accountService ->
                accountService.getUserId()?.let { misc["gptId"] = it }
            }
        }
    }

    // Only "***" or null is logged, so the refresh token itself stays out of this line.
    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: refreshToken = ${if (requestBody["refreshToken"] != null) "***" else null}"
    )

    val (isSuccessful, result, apiFailure) = scope.async {
        refreshTokenRequestBlock(yceResult, requestBody)
    }.await()

    Log.debug("YceApiRepositoryUtils", "$tag: isSuccessful = $isSuccessful, result = $result, apiFailure = $apiFailure")
    return Pair(result, apiFailure)
}
