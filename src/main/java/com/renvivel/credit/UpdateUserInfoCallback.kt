/*
 * Handles the result of the user-info update. On success it ignores the returned string and
 * refetches user info with the same access token; on failure it clears the uploading flag and
 * posts the error.
 */
package com.renvivel.credit

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure

class UpdateUserInfoCallback(
    private val model: BaseSettingsViewModel,
    private val accessToken: String?
) : ResultCallback<String> {

    override fun onSuccess(data: String) {
        model.fetchUserInfoFor(accessToken = accessToken)
    }

    override fun onFailure(apiFailure: ApiFailure) {
        model.mutableUploading.postValue(false)
        model.mutableError.postValue(apiFailure)
    }

}
