/*
 * Image option holding a rotation angle as an integer.
 */
package image.option

data class RotateOption(val angle: Int) : ImageOption
