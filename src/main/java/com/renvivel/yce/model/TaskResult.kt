/*
 * Holds nullable run, cancel and listParam strings plus a required, non-null status.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class TaskResult(
    val run: String? = null,
    val listParamGroup: String? = null,
    val listParam: String? = null,
    val cancel: String? = null,
    val status: String
)
