/*
 * Reports whether an activity is in multi-window mode by reading its isInMultiWindowMode property.
 */
package app.display.compat

import android.app.Activity

import androidx.annotation.RequiresApi

@RequiresApi
object MultiWindowCompat {
    fun isInMultiWindowMode(activity: Activity): Boolean {
        return activity.isInMultiWindowMode
    }
}
