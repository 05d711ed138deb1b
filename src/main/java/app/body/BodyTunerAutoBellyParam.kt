/*
 * Holds the single automatic belly intensity, which defaults to zero.
 */
package app.body

data class BodyTunerAutoBellyParam(var intensity: Float = 0f)
