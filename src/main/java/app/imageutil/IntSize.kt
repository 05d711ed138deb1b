package app.imageutil

/**
 * A width and height in whole pixels, e.g. the size of an image that a crop rectangle is mapped onto.
 */
data class IntSize(val widthValue: Int, val heightValue: Int)
