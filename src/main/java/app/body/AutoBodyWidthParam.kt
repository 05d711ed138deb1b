package app.body

/**
 * Holds a mutable Float intensity, zero by default, and a protectHead flag defaulting to true.
 */
data class AutoBodyWidthParam(var intensity: Float = 0.0f, var protectHead: Boolean = true)
