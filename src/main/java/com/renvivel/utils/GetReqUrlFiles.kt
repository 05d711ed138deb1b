/*
 * Requests upload URLs for the given files by delegating to getReqUrl with retry turned on.
 */
package com.renvivel.utils

import com.renvivel.yce.model.GetReqUrlResult

internal suspend fun YceApiRepositoryUtils.getReqUrlFiles(
    files: List<Map<String, String>>,
    uploadAvatar: Boolean,
    callback: ResultCallback<GetReqUrlResult>
) {
    getReqUrl(files, uploadAvatar, callback, isRetry = true)
}
