package shape

import android.graphics.Paint

/**
 * Turns a "paint" map into a Paint: its colour from "color" (r, g, b, a) and its stroke width from
 * "strokeWidth".
 */
class BrushSizeAdapter(override val map: Map<*, *>) : PointReader {
    override fun toPoint(map: Map<*, *>) = PointReader.MapHelper.readPoint(this, map)

    fun toPaint(): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = PointReader.MapHelper.readColor(this, "color")
        paint.strokeWidth = (map["strokeWidth"] as Number).toFloat()
        return paint
    }
}
