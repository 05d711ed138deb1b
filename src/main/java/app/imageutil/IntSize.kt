package app.imageutil

/**
 * A width and height in whole pixels, e.g. the size of an image that a crop rectangle is mapped onto; the layer
 * editor's rectangles change theirs in place when they take a new image.
 */
data class IntSize(var widthValue: Int, var heightValue: Int) {
    constructor() : this(0, 0)

    // The Kotlin callers' names for the two values; Java callers keep getWidthValue()/setWidth(int).
    var width: Int
        get() = widthValue
        @JvmName("assignWidth") set(value) {
            widthValue = value
        }

    var height: Int
        get() = heightValue
        @JvmName("assignHeight") set(value) {
            heightValue = value
        }

    fun setSize(width: Int, height: Int) {
        widthValue = width
        heightValue = height
    }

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

    /** The same size in float pixels. */
    fun toSizeF(): FloatSize = FloatSize(widthValue.toFloat(), heightValue.toFloat())
}
