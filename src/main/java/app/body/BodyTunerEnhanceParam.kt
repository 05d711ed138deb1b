/*
 * Enhance region settings: center, radius, intensity, angle and axis ratio; the radius defaults to
 * 0.3.
 */
package app.body

import android.graphics.PointF

data class BodyTunerEnhanceParam(
    var center: PointF = PointF(0.5f, 0.5f),
    var radius: Float = 0.3f,
    var intensity: Float = 0f,  // 强度
    var angle: Float = 0f,
    var axisRatio: Float = 1f
)
