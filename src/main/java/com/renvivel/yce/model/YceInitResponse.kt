package com.renvivel.yce.model

import androidx.annotation.Keep

/**
 * YCE init raw json response: a status code and the init result.
 */
@Keep
data class YceInitResponse(
    val status: Int,
    val result: YceInitResult? = null
)
