/*
 * Holds content type, file id, file path and a list of Request entries.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class GetReqUrlResult(
        val contentType: String? = null,
        val fileId: String? = null,
        val filePath: String? = null,
        val request: List<Request>? = null
)
