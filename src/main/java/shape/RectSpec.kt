/*
 * Reads a rectangle from "rect" and builds its Paint from the map's "paint" entry.
 */
package shape

import android.graphics.Paint

class RectSpec(map: Map<*, *>) : MapObject(map), PaintProvider {
    val rect = readRect("rect")

    fun createPaint(): Paint {
        return PaintProvider.PaintHelper.createPaint(this)
    }
}
