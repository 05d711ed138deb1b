/*
 * Pairs an optional getReqUrl with an optional getDownloadUrl, both null by default.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
data class FileResult(
    val getReqUrl: String? = null,
    val getDownloadUrl: String? = null
)
