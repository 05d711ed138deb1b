/*
 * Runs the delete-account-with-BC request and sends its outcome to the callback. The parameters
 * are built into a map, the request runs in an async child that is awaited at once, and the
 * Triple's flag and error choose the branch. An invalid-accId error counts as success. A failure
 * on a first attempt goes to refreshTokenAndRetry, whose retry lambda calls
 * deleteAccountWithBcRetry with the same accId and bcAccessToken.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.InvalidAccIdError
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun deleteAccountWithBcWithTag(
    accessToken: String,
    accId: String,
    bcAccessToken: String,
    tag: String,
    callback: ResultCallback<String>,
    isRetry: Boolean
): Unit = coroutineScope {
    val initResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    val parameters = buildMap {
        put("accessToken", accessToken)
        put("accId", accId)
        put("bcAccessToken", bcAccessToken)
    }
    // tokens are masked so they never reach the log
    Log.debug("YceApiRepositoryUtils", "$tag: accessToken = ***, accId = ${parameters["accId"]}, bcAccessToken = ***")
    // Only the flag and error are used, and the parsed result string is ignored.
    async { deleteAccountWithBcRequest(initResult, parameters) }.await().also { (isSuccess, _, error) ->
        if (isSuccess) {
            callback.onSuccess("") // "" is empty-string
        } else {
            // Falls back to a generic error named after the tag, so onFailure never receives null.
            val throwable = error ?: ApiCommonError("Unknown error occurred during $tag")
            throwable.apply {
                when {
                    this is InvalidAccIdError -> {
                        callback.onSuccess("") // Regard delete account successful when invalid input error
                    }
                    // A call that is already a retry skips this branch and fails directly, so a
                    // token refresh is only started from a first attempt.
                    isRetry.not() -> {
                        YceApiRepositoryUtils.refreshTokenAndRetry(throwable, {
                            deleteAccountWithBcRetry(
                                accId = accId,
                                bcAccessToken = bcAccessToken,
                                callback = callback
                            )
                        }, {
                            callback.onFailure(it)
                        })
                    }
                    else -> callback.onFailure(throwable)
                }
            }
        }
    }
}
