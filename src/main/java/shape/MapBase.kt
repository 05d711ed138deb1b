package shape

import android.graphics.Point
import android.graphics.Rect

/**
 * A reader over one parsed key-value map; subclasses read their points and rects by key.
 */
abstract class MapBase(override val map: Map<*, *>) : PointReader {
    override fun toPoint(map: Map<*, *>): Point = PointReader.MapHelper.readPoint(this, map)

    fun readPointByKey(key: String): Point = PointReader.MapHelper.readPointByKey(this, key)

    fun readRect(key: String): Rect = PointReader.MapHelper.readRect(this, key)
}
