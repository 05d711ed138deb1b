/*
 * Room entity describing one stored launcher look, keyed by the mutable id primary key, which
 * defaults to 0.
 */
package app.launcher4

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DatabaseLauncherLook(
    val type: String,
    val guid: String,
    val name: String,
    val description: String,
    val thumbnailURL: String,
    val editMode: Boolean,
    val liveMode: Boolean,
    @PrimaryKey var id: Long = 0
) {

}
