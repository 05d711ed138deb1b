/*
 * Reads a line's start and end points from a map and builds its Paint from the map's "paint"
 * entry.
 */
package shape

import android.graphics.Paint

class LineSpec(map: Map<*, *>): MapObject(map), PaintProvider {
    val start = readPointByKey("start")
    val end = readPointByKey("end")

    fun createPaint(): Paint {
        return PaintProvider.PaintHelper.createPaint(this)
    }
}
