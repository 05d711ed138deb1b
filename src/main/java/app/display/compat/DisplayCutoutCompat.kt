/*
 * Returns the safe insets of a DisplayCutout, with one method for each of the four edges: bottom,
 * left, right and top. Each value is read straight from the matching cutout property, unchanged.
 */
package app.display.compat

import android.view.DisplayCutout

import androidx.annotation.RequiresApi

@RequiresApi
object DisplayCutoutCompat {
    fun getSafeInsetBottom(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetBottom
    }

    fun getSafeInsetLeft(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetLeft
    }

    fun getSafeInsetRight(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetRight
    }

    fun getSafeInsetTop(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetTop
    }
}
