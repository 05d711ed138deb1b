/*
 * Holds the single automatic waistline intensity, which defaults to zero.
 */
package app.body

data class BodyTunerAutoWaistlineParam(
    var intensity: Float = 0f
)
