/*
 * Handles the result of a file upload. On success the returned string becomes bcId for
 * updateUserInfoFor, along with the kept access token; on failure it clears the uploading flag and
 * posts the error.
 */
package com.renvivel.credit

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure

class UploadFileCallback(
    private val model: BaseSettingsViewModel,
    private val accessToken: String?
) : ResultCallback<String> {

    override fun onSuccess(data: String) {
        model.updateUserInfoFor(accessToken = accessToken, bcId = data)
    }

    override fun onFailure(apiFailure: ApiFailure) {
        model.mutableUploading.postValue(false)
        model.mutableError.postValue(apiFailure)

    }

}
