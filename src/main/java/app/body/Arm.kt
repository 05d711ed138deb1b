/*
 * Groups three PointF positions, each defaulting to a fresh zero point.
 */
package app.body

import android.graphics.PointF

data class Arm(val shoulderPoint: PointF = PointF(),
               val elbowPoint: PointF = PointF(),
               val wristPoint: PointF = PointF())
