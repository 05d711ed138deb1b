/*
 * Updates the signed-in user's display name and optional avatar through the YCE API and reports
 * the outcome to a ResultCallback. The account type must be a YCE account, and both the access
 * token and the BC access token must be stored; each missing piece fails the callback with its own
 * message. A failed request refreshes the token and calls YceApiRepositoryUtils.updateUserInfo
 * again with isRetry set, so a second failure goes straight to the callback.
 */
package com.renvivel.utils

import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiCommonError
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import request.signing.YcePreferences

internal suspend fun updateUserInfoScope(
    callback: ResultCallback<String>,
    tag: String,
    displayName: String,
    avatarId: String?,
    isRetry: Boolean
) = coroutineScope {
    val initResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    val params = mutableMapOf<String, Any>()

    val accountType = YceApiRepositoryUtils.apiCallback
        ?.getAccountType()
    if (accountType != AccountType.YceAccount) {
        YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
            callback,
            tag,
            "No Yce Account"
        )
        return@coroutineScope
    }

    val userAuth = YcePreferences
        .getUserAuth()
    val accessToken = userAuth?.accessToken
    if (userAuth == null || accessToken == null) {
        YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
            callback,
            tag,
            "No access token"
        )
        return@coroutineScope
    }
    params["accessToken"] = accessToken
    val bcAccessToken = userAuth.bcAccessToken
    if (bcAccessToken == null) {
        YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
            callback,
            tag,
            "No bc access token"
        )
        return@coroutineScope
    }
    params["bcAccessToken"] = bcAccessToken
    params["altName"] = displayName
    avatarId?.let {
        params["avatarId"] = avatarId
    }

    val altName = params["altName"]
    val avatarIdStr = params["avatarId"]

    // Both tokens are masked in the log, so only the display name and avatar id are printed.
    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: accessToken = ***, bcAccessToken = ***, altName = $altName, avatarId = $avatarIdStr"
    )

    val resultDeferred = async {
        updateUserInfoRequest(
            initResult,
            params
        )
    }

    // Only the first and third parts of the result are used: the success flag and an optional
    // error.
    val (success, _, result) = resultDeferred.await()

    if (success) {
        callback.onSuccess("")
    } else {
        // 執行重試機制
        val error = result ?: ApiCommonError("Unknown error occurred during $tag")
        // isRetry limits this to one refresh: the retry passes true, so its failure reaches
        // onFailure instead of looping.
        if (!isRetry) {
            YceApiRepositoryUtils.refreshTokenAndRetry(
                error,
                { YceApiRepositoryUtils.updateUserInfo(displayName, avatarId, callback, true) },
                { callback.onFailure(it) }
            )
        } else {
            callback.onFailure(error)
        }
    }
}
