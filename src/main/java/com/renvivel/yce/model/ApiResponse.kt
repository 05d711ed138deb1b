/*
 * Single-result reply holding an optional result, plus an error code and error text.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class ApiResponse<T>(val result: T? = null, val errorCode: String? = null, val error: String? = null)
