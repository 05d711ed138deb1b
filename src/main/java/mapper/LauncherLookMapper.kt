package mapper

import app.launcher4.DatabaseLauncherLook
import com.torletro.youcammakeup.network.dto.nonbc.LauncherLook

/**
 * Turns the looks the server sent into database rows, in order; each row gets a new id when it
 * is inserted.
 */
fun List<LauncherLook>.toLookBeans(): List<DatabaseLauncherLook> {
    return map {
        DatabaseLauncherLook(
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
