/*
 * Registers a push token for the signed-in user and reports the result through a ResultCallback.
 * It picks an access token by account type and builds a request map with that token, the push
 * token, an opt-in flag and, when known, the user id. It then awaits requestUpdateApnsToken with
 * the init result. On failure, a first attempt hands off to
 * YceApiRepositoryUtils.refreshTokenAndRetry, which retries through updateApnsTokenOnce. A call
 * already marked as a retry reports the failure directly, so this function never starts a second
 * refresh round.
 */
package com.renvivel.utils

import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiCommonError
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import request.signing.YcePreferences

internal suspend fun CoroutineScope.updateApnsToken(
    apnsToken: String,
    tag: String,
    callback: ResultCallback<String>,
    isRetry: Boolean
) {
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    val body = buildMap<String, Any> {
        if (YceApiRepositoryUtils.apiCallback?.getAccountType() == AccountType.YceAccount) {
            val accessToken = YcePreferences.getUserAuth()?.accessToken
            // The return inside buildMap leaves updateApnsToken itself, because buildMap is
            // inline, so no request is sent and the callback receives only this error.
            if (accessToken == null) {
                YceApiRepositoryUtils.reportTypedCallbackErrorStatic(callback, tag, "No access token")
                return
            }
            put("accessToken", accessToken)
        } else {
            val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
            val eternalAccessToken = eternalAccountInfo?.accessToken
            if (eternalAccessToken == null) {
                YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
                    callback,
                    tag,
                    "No eternal access token"
                )
                return
            }
            put("accessToken", eternalAccessToken)
        }
        put("apnsToken", apnsToken)
        put("optIn", true)
        // gptId is put only when a user id is known; otherwise the key is absent and the log line
        // prints null for it.
        YceApiRepositoryUtils.apiCallback?.getUserId()?.let { put("gptId", it) }
    }

    // The access token itself is kept out of the log
    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: accessToken = ***, " +
                "apnsToken = ${body["apnsToken"]}, " +
                "optIn = ${body["optIn"]}, " +
                "gptId = ${body["gptId"]}"
    )
    val (isSuccessful, _, apiFailure) = async { requestUpdateApnsToken(yceResult, body) }.await()
    if (isSuccessful) {
        // The request's second value is discarded, and success is always reported with an empty
        // string.
        callback.onSuccess("")
    } else {
        val finalFailure = apiFailure ?: ApiCommonError("Unknown error occurred during $tag")
        if (!isRetry) {
            YceApiRepositoryUtils.refreshTokenAndRetry(
                error = finalFailure,
                retryFunc = { updateApnsTokenOnce(apnsToken, callback) },
                onFailedCallback = { failure ->
                    callback.onFailure(failure)
                }
            )
        } else {
            callback.onFailure(finalFailure)
        }
    }
}
