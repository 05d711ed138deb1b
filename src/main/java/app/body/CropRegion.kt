/*
 * Holds a crop region as a center point, an angle and two rectangles. By default the limited
 * bounding box covers the unit square from 0 to 1.
 */
package app.body

import android.graphics.PointF
import android.graphics.RectF

data class CropRegion(
        val center: PointF = PointF(),
        val angle: Float = 0f,
        val boundingBox: RectF = RectF(),
        val limitedBoundingBox: RectF = RectF(0f, 0f, 1f, 1f)
) {
    override fun toString(): String =
            "Width(center=$center, angle=$angle, boundingBox=$boundingBox, limitedBoundingBox=$limitedBoundingBox)"
}
