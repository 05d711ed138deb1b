/*
 * Holds the left and right shoulder and neck points, all defaulting to the origin.
 */
package app.body

import android.graphics.PointF

data class Neck(
    val leftShoulder : PointF = PointF(),
    val rightShoulder: PointF = PointF(),
    val leftNeck: PointF = PointF(),
    val rightNeck: PointF = PointF(),
)
