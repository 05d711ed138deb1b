/*
 * Holds the two hip points and a warp range that defaults to zero.
 */
package app.body

import android.graphics.PointF

data class Hip (
    val leftHip: PointF = PointF(),
    val rightHip: PointF = PointF(),
    val warpRange: Float = 0f,
)
