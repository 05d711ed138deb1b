/*
 * Top-level response pairing the look content with a status string.
 */
package com.torletro.youcammakeup.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLookResponse(val result: LauncherLookContent, val status: String)
