/*
 * Handles an upload-URL response: on success the result and the file path go to the view model's
 * uploadFile.
 */
package com.renvivel.credit

import com.renvivel.utils.ResultCallback
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.GetReqUrlResult

class UploadUrlCallback(val viewModel: BaseSettingsViewModel, val filePath: String) : ResultCallback<GetReqUrlResult> {
    override fun onSuccess(data: GetReqUrlResult) {
        viewModel.uploadFile(data, filePath)
    }

    override fun onFailure(apiFailure: ApiFailure) {
        // Failure clears the uploading flag and posts the error.
        viewModel.mutableUploading.postValue(false)
        viewModel.mutableError.postValue(apiFailure)
    }
}
