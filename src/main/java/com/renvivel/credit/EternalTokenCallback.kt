/*
 * Clears the view model's loading flag when an eternal access-token request finishes, whatever the
 * outcome.
 */
package com.renvivel.credit

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.AuthResult

class EternalTokenCallback(val viewModel: BaseSettingsViewModel) : ResultCallback<AuthResult> {
    override fun onSuccess(data: AuthResult) {
        viewModel.mutableLoading.postValue(false)
    }

    override fun onFailure(apiFailure: ApiFailure) {
        viewModel.mutableLoading.postValue(false)
        // Only failure publishes anything more; the AuthResult from a success is not read.
        viewModel.mutableError.postValue(apiFailure)
    }
}
