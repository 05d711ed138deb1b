/*
 * Requests an eternal access token and routes the outcome to EternalTokenCallback.
 */
package com.renvivel.credit

import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.ApiException

private suspend fun getEternalAccessTokenStep(eternalId: String, model: BaseSettingsViewModel) {
    try {
        YceApiRepositoryUtils.getEternalAccessToken(eternalId, EternalTokenCallback(model))
    } catch (e: Exception) {
        model.mutableLoading.postValue(false)
        model.mutableError.postValue(ApiException(e))
    }
}
