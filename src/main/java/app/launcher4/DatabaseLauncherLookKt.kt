/*
 * Converts stored launcher look rows into LauncherLookItem values, copying each field one to one
 * by name.
 */
package app.launcher4

import launcher.LauncherLookItem

fun List<DatabaseLauncherLook>.toLookItems(): List<LauncherLookItem> {

    // Keeps the list's order and size, so an empty list yields an empty list.
    return map {
        LauncherLookItem(
            id = it.id,
            type = it.type,
            guid = it.guid,
            name = it.name,
            description = it.description,
            thumbnailURL = it.thumbnailURL,
            editMode = it.editMode,
            liveMode = it.liveMode
        )
    }
}
