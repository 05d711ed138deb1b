/*
 * Image option giving a rectangle by origin x, y and size width, height.
 */
package image.option

data class ClipOption(val x: Int, val y: Int, val width: Int, val height: Int) : ImageOption
