/*
 * Describes a request by optional URL, method and headers, each nullable.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class Request(
    val url: String? = null,
    val method: String? = null,
    val headers: Map<String, String>? = null
)
