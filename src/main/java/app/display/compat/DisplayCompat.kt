/*
 * Forwards to Display.getRealSize, which fills the given Point with the display's real size.
 */
package app.display.compat

import android.graphics.Point
import android.view.Display

import androidx.annotation.RequiresApi

@RequiresApi
object DisplayCompat {
    fun getRealSize(display: Display, point: Point) {
        display.getRealSize(point)
    }
}
