package app.body

/**
 * Holds one mutable Float intensity that starts at zero and callers may reassign.
 */
data class AutoBodyNeckParam(var intensity: Float = 0.0f)
