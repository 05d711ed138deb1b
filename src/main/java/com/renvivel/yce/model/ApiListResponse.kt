/*
 * List reply holding optional results, plus an error code and error text.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class ApiListResponse<T>(val results: List<T>? = null, val errorCode: String? = null, val error: String? = null)
