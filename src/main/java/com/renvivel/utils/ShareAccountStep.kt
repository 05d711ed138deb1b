package com.renvivel.utils

import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.YceInitResult
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Executes steps for share account logic to be used for shareAccount API call.
 * Makes BC request.
 *
 * @param callback Callback to receive request results
 * @param traceName Tag for logging and tracing
 * @param body Current BC request body
 * @param sharerAccessToken Access token of the account to be shared
 * @param localScope Coroutine scope for async operations
 * @param isRetry Whether this is a retry attempt
 * @param yceResult YCE initialization result containing BC endpoint URL
 */
internal suspend fun YceApiRepositoryUtils.shareAccountStep(
    callback: ResultCallback<ShareResult>,
    traceName: String,
    body: MutableMap<String, Any>,
    sharerAccessToken: String,
    localScope: CoroutineScope,
    isRetry: Boolean,
    yceResult: YceInitResult?
) {
    // Without the sharee token the request cannot be built, so the flow ends here and makes no
    // request.
    val shareeAccessToken = EternalPrefs.getEternalAccountInfo()?.accessToken
    // Failed to bring eternal access token....
    if (shareeAccessToken == null) {
        reportTypedCallbackErrorStatic(
            callback,
            traceName,
            "eternal access token is null"
        )
        return
    }

    val finalSharerAccessToken = sharerAccessToken
    // Writes into the shared mutable map; repeated calls overwrite these keys rather than adding
    // to them.
    body["sharerAccessToken"] = finalSharerAccessToken
    body["shareeAccessToken"] = shareeAccessToken
    // Logs only whether each token is present, never the token values.
    val tokenMsg =
        "shareeAccessToken set = ${body["shareeAccessToken"] != null}, sharerAccessToken set = ${body["sharerAccessToken"] != null}"
    Log.debug(
        YceApiRepositoryUtils::class.java.simpleName,
        "$traceName: $tokenMsg"
    )
    // Awaited at once, so this runs sequentially; the request still executes in localScope's
    // context.
    val requestResult = localScope.async {
        shareAccountBcRequest(yceResult, body)
    }.await()

    val isSuccess = requestResult.first
    val shareResult = requestResult.second
    val firstFailure = requestResult.third

    // Success is decided by a non-null result, not by the returned flag, so a 2xx with a null
    // result goes down the failure path.
    if (shareResult != null) {
        callback.onSuccess(shareResult)
    } else {
        // Covers a successful response whose result was null, where no failure was set.
        val apiFailure = firstFailure ?: ApiCommonError(
            "Unknown error occurred during $traceName"
        )

        // First attempt failed -> refresh account info and retry once
        if (!isRetry) {
            // Only the first attempt refreshes and retries; the retry path reaches this step with
            // isRetry true and reports its failure directly.
            refreshYceAccountInfo(
                { shareAccountRetry(callback, apiFailure) },
                { callback.onFailure(it) }
            )
        } else {
            callback.onFailure(apiFailure)
        }
    }
}
