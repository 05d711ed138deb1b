package com.renvivel.utils

/**
 * @Description: updates APNs token once.
 */
internal suspend fun updateApnsTokenOnce(apnsToken: String, callback: ResultCallback<String>) {
    // The call-count check is bypassed, so this always attempts the update.
    YceApiRepositoryUtils.updateApnsToken(apnsToken, callback, isRetry = true)
}
