package app.body

import android.graphics.PointF

/**
 * 三点确定一条直线
 */
data class Leg(
    val hipPoint: PointF = PointF(),
    val kneePoint: PointF = PointF(),
    val anklePoint: PointF = PointF(),
)
