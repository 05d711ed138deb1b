/*
 * Minimal look reference that holds only a type and a guid.
 */
package com.torletro.youcammakeup.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLookTemplate(val type: String, val guid: String)
