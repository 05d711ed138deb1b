package app.body

/**
 * 自动功能腿部类别参数
 *@param intensity 强度值
 */
data class BodyTunerAutoLegParam(var intensity: Float = 0f)
