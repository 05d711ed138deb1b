package app.body

import android.graphics.PointF

/**
 * Groups four PointF positions for left, top, right and bottom, each defaulting to a fresh zero
 * point.
 */
data class Belly(val bellyLeft: PointF = PointF(),
                 val bellyTop: PointF = PointF(),
                 val bellyRight: PointF = PointF(),
                 val bellyBottom: PointF = PointF())
