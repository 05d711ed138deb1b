/*
 * Wraps the list of look templates carried in a response result.
 */
package com.torletro.youcammakeup.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLookContent(val contents: List<LauncherLookTemplate>)
