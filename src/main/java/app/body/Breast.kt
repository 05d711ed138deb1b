/*
 * Holds three landmark points for each breast plus flags for side pose and which shoulder is in
 * front; every point defaults to PointF(), the origin.
 */
package app.body

import android.graphics.PointF

data class Breast(
    val leftBreastTop: PointF = PointF(),
    val leftBreastRight: PointF = PointF(),
    val leftBreastBottom: PointF = PointF(),
    val rightBreastTop: PointF = PointF(),
    val rightBreastLeft: PointF = PointF(),
    val rightBreastBottom: PointF = PointF(),
    val isSidePose: Boolean = false,
    val isRightShoulderFront: Boolean = false,
)
