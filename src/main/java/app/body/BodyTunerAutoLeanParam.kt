/*
 * Holds the single automatic lean intensity, which defaults to zero.
 */
package app.body

data class BodyTunerAutoLeanParam(var intensity: Float = 0f)
