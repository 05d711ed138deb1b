/*
 * Requests upload URLs for the given files on behalf of a Yce account and passes only the first
 * returned entry to the callback. The account type and stored access token are checked before the
 * request map is built. The map and the init result go to requestGetReqUrl. When no list comes
 * back, a first attempt refreshes the token and retries through getReqUrlFiles, and a retry
 * reports the failure directly.
 */
package com.renvivel.utils

import request.signing.YcePreferences
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.GetReqUrlResult
import com.pf.common.utility.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun YceApiRepositoryUtils.getReqUrlRequest(
    files: List<Map<String, String>>,
    callback: ResultCallback<GetReqUrlResult>,
    tag: String,
    uploadAvatar: Boolean,
    isRetry: Boolean
) {
    val yceResult = apiCallback?.fetchInitResult()
    val accessMap: MutableMap<String, Any> = mutableMapOf("urlType" to "Upload", "files" to files)
    // A null apiCallback also fails this check, because null never equals YceAccount, so no
    // request is made without a Yce account.
    if (apiCallback?.getAccountType() != AccountType.YceAccount) {
        reportTypedCallbackErrorStatic(callback, tag, "No Yce Account")
        return
    }
    val accessToken: String = YcePreferences.store.getUserAuth()?.accessToken ?: run {
        reportTypedCallbackErrorStatic(callback, tag, "No access token")
        return
    }
    accessMap["accessToken"] = accessToken
    // fileType is added only for avatar uploads, so for other uploads the key is absent and logs
    // as null.
    if (uploadAvatar) accessMap["fileType"] = "Avatar"
    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: urlType = ${accessMap["urlType"]}, files = ${accessMap["files"]}, fileType = ${accessMap["fileType"]}, accessToken = ${accessMap["accessToken"]?.let { "***" }}"
    )
    val (_, getReqUrlResult, failure) = coroutineScope {
        async { requestGetReqUrl(yceResult, accessMap) }.await()
    }
    // A non-null but empty list is reported as an error here and is never retried, because only a
    // null list reaches the retry branch.
    getReqUrlResult?.let { getReqUrlResultList ->
        getReqUrlResultList.firstOrNull()?.let { getReqUrlResult ->
            callback.onSuccess(getReqUrlResult)
        } ?: run {
            reportTypedCallbackErrorStatic(callback, tag, "gerReqUrl url getReqUrlResult is null")
        }
    } ?: run {
        val requestFailure = failure ?: ApiCommonError("Unknown error occurred during $tag")
        // refreshTokenAndRetry is called only when isRetry is false, and with isRetry true the
        // failure goes straight to onFailure.
        if (!isRetry) {
            refreshTokenAndRetry(
                requestFailure,
                retryFunc = { getReqUrlFiles(files, uploadAvatar, callback) },
                onFailedCallback = callback::onFailure
            )
            return
        }
        callback.onFailure(requestFailure)
    }
}
