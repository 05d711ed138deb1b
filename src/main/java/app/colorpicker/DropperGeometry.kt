/*
 * Supplies fixed geometry for the dropper quad: texture coordinates for six vertices, and a square
 * of half-size 0.15 drawn as two triangles. The square is centred at an offset that depends on the
 * aspect ratio, the same offset DropperRenderer uses in isInRange.
 */
package app.colorpicker

import android.graphics.PointF

internal object DropperGeometry {
    fun getTextureCoords(width: Int, height: Int): FloatArray {
        return createDefaultTexCoords(width, height)
    }

    fun getVertexCoords(width: Int, height: Int): FloatArray {
        return createVertexCoords(width, height)
    }

    /**
     * Ignores width and height and always returns the same twelve values.
     */
    private fun createDefaultTexCoords(width: Int, height: Int): FloatArray {
        return floatArrayOf(0f, 0f, 0f, 1f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
    }

    /**
     * Creates the standard vertex coordinates used to render the dropper
     * component in the center of the view.
     */
    private fun createVertexCoords(width: Int, height: Int): FloatArray {
        // Example: width 1000 and height 2000 give an x offset of (1000−2000)/2000 = −0.5, so the
        // square spans −0.65 to −0.35 in x and −0.15 to 0.15 in y.
        val centerOffset: PointF
        if (width > height) {
            centerOffset = PointF(0f, (height.toFloat() - width.toFloat()) / width.toFloat())
        } else {
            centerOffset = PointF((width.toFloat() - height.toFloat()) / height.toFloat(), 0f)
        }

        val radius = 0.15f
        val x = centerOffset.x
        val y = centerOffset.y
        return floatArrayOf(
            (x - radius).toFloat(),
            (y + radius).toFloat(), 0.0f,
            (x - radius).toFloat(),
            (y - radius).toFloat(),
            0.0f,
            (x + radius).toFloat(),
            (y - radius).toFloat(),
            0.0f,
            (x - radius).toFloat(),
            (y + radius).toFloat(),
            0.0f,
            (x + radius).toFloat(),
            (y - radius).toFloat(),
            0.0f,
            (x + radius).toFloat(),
            (y + radius).toFloat(),
            0.0f
        )
    }
}
