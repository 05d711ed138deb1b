/*
 * Holds the left and right shoulder and elbow points, each defaulting to the origin.
 */
package app.body

import android.graphics.PointF

data class Shoulder(
    val leftShoulder: PointF = PointF(),
    val rightShoulder: PointF = PointF(),
    val leftElbow: PointF = PointF(),
    val rightElbow: PointF = PointF(),
)
