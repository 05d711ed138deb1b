package app.imageutil

/**
 * A width and height in whole pixels, e.g. the size of an image that a crop rectangle is mapped onto; the layer
 * editor's rectangles change theirs in place when they take a new image.
 */
data class IntSize(var widthValue: Int, var heightValue: Int) {
    fun setWidth(width: Int) {
        widthValue = width
    }

    fun setHeight(height: Int) {
        heightValue = height
    }

    fun copyFrom(other: IntSize) {
        widthValue = other.widthValue
        heightValue = other.heightValue
    }

    /**
     * Width over height; 0 while the height is 0.
     */
    fun getAspectRatio(): Float = if (heightValue == 0) 0f else widthValue.toFloat() / heightValue
}
