/*
 * Stores fetched user info in YcePreferences and marks the view model ready, or posts the error on
 * failure.
 */
package com.renvivel.credit

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.YceUserInfo
import request.signing.YcePreferences

class UserInfoCallback(val viewModel: BaseSettingsViewModel) : ResultCallback<YceUserInfo> {
    override fun onSuccess(data: YceUserInfo) {
        // Info is stored before ready is posted, so observers of ready can read it.
        YcePreferences.store.setUserInfo(data)
        viewModel.mutableUploading.postValue(false)
        viewModel.mutableReady.postValue(true)
    }

    override fun onFailure(apiFailure: ApiFailure) {
        viewModel.mutableUploading.postValue(false)
        viewModel.mutableError.postValue(apiFailure)
    }
}
