/*
 * Wraps a nullable list of GetReqUrlResult entries, null by default.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class GetReqUrlResponse(
    val results: List<GetReqUrlResult>? = null
)
