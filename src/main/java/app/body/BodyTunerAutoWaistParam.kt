/*
 * Holds the single automatic waist intensity, which defaults to zero.
 */
package app.body

data class BodyTunerAutoWaistParam(var intensity: Float = 0f)
