/*
 * Describes a slimming region by center, radius, intensity and angle, with intensity and angle
 * defaulting to zero.
 */
package app.body

import android.graphics.PointF

data class BodyTunerSlimParam(
    var center: PointF = PointF(0.5f, 0.5f),
    var radius: PointF = PointF(0.23f, 0.23f),
    var intensity: Float = 0f,
    var angle: Float = 0f,       // 夹角
)
