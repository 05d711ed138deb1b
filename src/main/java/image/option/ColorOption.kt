/*
 * Image option holding a color matrix; IDENTITY has twenty values with 1 at four diagonal
 * positions and 0 everywhere else.
 */
package image.option

data class ColorOption(val matrix: FloatArray) : ImageOption {
    companion object {
        val IDENTITY = ColorOption(floatArrayOf(
                1.0f, 0f, 0f, 0f, 0f,
                0f, 1.0f, 0f, 0f, 0f,
                0f, 0f, 1.0f, 0f, 0f,
                0f, 0f, 0f, 1.0f, 0f))
    }

    /**
     * Equality and hashCode compare array contents, because the generated data-class versions
     * would compare the FloatArray by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ColorOption

        if (!matrix.contentEquals(other.matrix)) return false

        return true
    }

    override fun hashCode(): Int {
        return matrix.contentHashCode()
    }
}
