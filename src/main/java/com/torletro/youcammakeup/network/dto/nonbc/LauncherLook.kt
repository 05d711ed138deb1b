/*
 * Holds one look entry with its text, thumbnail link and flags for edit and live use.
 */
package com.torletro.youcammakeup.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLook(val type: String, val guid: String, val name: String, val description: String, val thumbnailURL: String, val editMode: Boolean, val liveMode: Boolean)
