/*
 * Carries a multi-window mode flag and optionally the new Configuration. configuration stays null
 * with the flag-only constructor and cannot be set from outside.
 */
package app.windowmode

import android.content.res.Configuration
import androidx.annotation.RequiresApi

class MultiWindowModeInfo {
    val isInMultiWindowMode: Boolean

    @RequiresApi
    var configuration: Configuration? = null
        private set

    @RequiresApi
    constructor(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        this.isInMultiWindowMode = isInMultiWindowMode
        configuration = newConfig
    }

    constructor(isInMultiWindowMode: Boolean) {
        this.isInMultiWindowMode = isInMultiWindowMode
    }
}
