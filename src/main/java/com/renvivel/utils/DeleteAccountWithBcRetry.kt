/*
 * Repeats delete-with-BC with isRetry set, using the stored access token; with no token stored,
 * the callback is never called.
 */
package com.renvivel.utils

import request.signing.YcePreferences

internal suspend fun deleteAccountWithBcRetry(accId: String, bcAccessToken: String, callback: ResultCallback<String>) {
    YcePreferences.store.getUserAuth()?.accessToken?.also { accessToken ->
        YceApiRepositoryUtils.deleteAccountWithBc(accessToken, accId, bcAccessToken, callback, isRetry = true)
    }
}
