/*
 * Groups the init result's optional sections, each null when absent from the response.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class YceInitResult(
    val user: UserResult? = null,
    val task: TaskResult? = null,
    val misc: MiscResult? = null,
    val file: FileResult? = null,
    val track: TrackResult? = null
)
