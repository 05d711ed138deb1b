/*
 * Maps an info type string to a style category, or to null for any unrecognized type.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

fun toStyleCategory(infoType: String): String? {
    return when (infoType) {
        "proAvatar" -> "portrait"
        "avatar" -> "creative"
        else -> null
    }
}
