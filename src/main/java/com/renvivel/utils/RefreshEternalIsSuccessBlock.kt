/*
 * Runs updateEternalToken on an async job in the given scope, passing the failure callback
 * through, and suspends until its Boolean result is ready.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun refreshEternalIsSuccessBlock(
    scope: CoroutineScope,
    eternalId: String,
    onFailedCallback: (ApiFailure) -> Unit
): Boolean {
    return scope.async {
        YceApiRepositoryUtils.updateEternalToken(eternalId, onFailedCallback)
    }.await()
}
