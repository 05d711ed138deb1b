/*
 * Carries a picture-in-picture mode flag and optionally the new Configuration. configuration stays
 * null with the flag-only constructor and is read-only outside the class.
 */
package app.windowmode

import android.content.res.Configuration
import androidx.annotation.RequiresApi

class PictureInPictureModeInfo {
    val isInPictureInPictureMode: Boolean

    @RequiresApi
    var configuration: Configuration? = null
        private set

    @RequiresApi
    constructor(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        this.isInPictureInPictureMode = isInPictureInPictureMode
        configuration = newConfig
    }

    constructor(isInPictureInPictureMode: Boolean) {
        this.isInPictureInPictureMode = isInPictureInPictureMode
    }
}
