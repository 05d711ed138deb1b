/*
 * Reads points, colors and rects from nested maps of Int values; each cast throws when a key is
 * missing or holds another type.
 */
package shape

import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect

interface PointReader {
    val map: Map<*, *>

    fun toPoint(map: Map<*, *>) : Point

    object MapHelper {
        fun readPoint(reader: PointReader, map: Map<*, *>) : Point {
            val x = map["x"] as Int
            val y = map["y"] as Int
            return Point(x, y)
        }

        /**
         * Alpha goes first into Color.argb though read last; r=255, g=0, b=0, a=128 gives
         * half-transparent red.
         */
        fun readColor(reader: PointReader, key: String): Int {
            val map = reader.map[key] as Map<*, *>
            val r = map["r"] as Int
            val g = map["g"] as Int
            val b = map["b"] as Int
            val a = map["a"] as Int
            return Color.argb(a, r, g, b)
        }

        fun readPointByKey(reader: PointReader, key: String): Point {
            val map = reader.map[key] as Map<*, *>
            return reader.toPoint(map)
        }

        fun readRect(reader: PointReader, key: String): Rect {
            val map = reader.map[key] as Map<*, *>
            val left = map["left"] as Int
            val top = map["top"] as Int
            // Width and height are sizes, so right and bottom add them to left and top: left 10,
            // width 30 gives right 40.
            val right = map["width"] as Int + left
            val bottom = map["height"] as Int + top
            return Rect(left, top, right, bottom)
        }
    }
}
