/*
 * Authenticates with the given account type and id token and reports the outcome through a
 * ResultCallback. It builds a request map holding the account value, the token and a "misc" map
 * with the user id when one is known, then awaits fetchAuthWithBc using the init result. A
 * token-expired or token-invalid error on a first attempt refreshes the eternal account info and
 * then calls authWithBcCall again; every other outcome goes straight to the callback.
 */
package com.renvivel.utils

import com.renvivel.yce.AccType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.AuthWithBcResult
import com.renvivel.yce.model.InvalidAccessTokenError
import com.renvivel.yce.model.InvalidTokenError
import com.renvivel.yce.model.TokenExpiredError
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.authWithBcWork(
    accType: AccType,
    idToken: String,
    tag: String,
    callback: ResultCallback<AuthWithBcResult>,
    isRetry: Boolean,
) {
    // May be null when no apiCallback is set; it is passed on unchanged.
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()

    val paramsMap = mutableMapOf<String, Any>().apply {
        put("accType", accType.value)
        put("idToken", idToken)
        put(
            "misc",
            mutableMapOf<String, Any>().apply {
                // Without a user id, "misc" is sent as an empty map.
                YceApiRepositoryUtils.apiCallback?.getUserId()?.let {
                    put("gptId", it)
                }
            }
        )
    }

    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: accType = ${paramsMap["accType"]}, idToken = ***}"
    )

    val (isSuccess, result, failure) = async { fetchAuthWithBc(yceResult, paramsMap) }.await()

    // Success depends only on a non-null result; with neither a result nor a failure, the error
    // becomes an ApiCommonError naming the tag.
    if (result != null) callback.onSuccess(result)
    else when (val error = failure ?: ApiCommonError("Unknown error occurred during $tag")) {
        is TokenExpiredError,
        is InvalidTokenError,
        is InvalidAccessTokenError -> {
            // When isRetry is true, the token error is reported to onFailure instead of refreshing
            // again.
            if (!isRetry) YceApiRepositoryUtils.refreshEternalAccountInfo(
                onSuccessCallback = { authWithBcCall(accType, idToken, callback) },
                onFailedCallback = { callback.onFailure(it) }
            )
            else callback.onFailure(error)
        }

        else -> callback.onFailure(error)
    }
}
