/*
 * Controller state: center point, x and y radii, and angle; the center defaults to 0.5, 0.5.
 */
package app.body

import android.graphics.PointF

data class BodyTunerControlViewParam(
    var center: PointF = PointF(0.5f, 0.5f),
    var controllerRx: Float = 0f, // 控制点Rx
    var controllerRy: Float = 0f, // 控制点Ry
    var angle: Float = 0f
)
