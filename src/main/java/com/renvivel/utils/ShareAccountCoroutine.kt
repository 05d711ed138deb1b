package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ShareResult
import kotlinx.coroutines.CoroutineScope

/**
 * Executes the core coroutine logic for share account operations.
 * Fetches YCE init result and eternal account info before making BC request.
 *
 * @param localScope Coroutine scope for async operations
 * @param callback Callback to receive request results
 * @param traceName Tag for logging and tracing
 * @param sharerAccessToken Access token of the account to be shared
 * @param isRetry Whether this is a retry attempt
 */
internal suspend fun YceApiRepositoryUtils.shareAccountCoroutine(
    localScope: CoroutineScope,
    callback: ResultCallback<ShareResult>,
    traceName: String,
    sharerAccessToken: String,
    isRetry: Boolean
) {
    // A null apiCallback gives a null result, which the request turns into a missing-URL failure.
    val result = apiCallback?.fetchInitResult()
    // One body map is created per call and filled later by the step.
    val body = mutableMapOf<String, Any>()

    try {
        // The step runs only after the eternal account refresh succeeds; refresh errors go
        // straight to the callback.
        refreshEternalAccountInfo(
            { shareAccountStep(callback, traceName, body, sharerAccessToken, localScope, isRetry, result) },
            { error -> callback.onFailure(error) }
        )
    } catch (throwable: Exception) {
        // Converts exceptions thrown inside the refresh or step into a callback failure so the
        // caller always gets an outcome.
        callback.onFailure(
            if (throwable.isNetworkException()) {
                ApiNetworkError(throwable.message.toString())
            } else {
                ApiCommonError(throwable.message.toString())
            }
        )
    }
}
