/*
 * Builds two-triangle quad data sized to an image's aspect ratio. Positions stretch the longer
 * side past ±1, and texture coordinates stretch the longer side past 0..1 by the same proportion,
 * so the image keeps its shape.
 */
package com.torletro.youperfect.pfphotoedit

object CoordinateUtils {
    fun textureCoordinates(width: Int, height: Int): FloatArray {
        return computeTextureCoordinates(width, height)
    }

    fun vertexCoordinates(width: Int, height: Int): FloatArray {
        return computeVertexCoordinates(width, height)
    }

    /**
     * For width 200 and height 100 the offset is (2 − 1) / 2 = 0.5, so u runs from −0.5 to 1.5;
     * equal sides take the else branch with offset 0.
     */
    private fun computeTextureCoordinates(width: Int, height: Int): FloatArray {
        var left = 0f
        var top = 0f
        var right = 1f
        var bottom = 1f
        if (width > height) {
            val offset = (width.toFloat() / height - 1) / 2
            left -= offset
            right += offset
        } else {
            val offset = (height.toFloat() / width - 1) / 2
            top -= offset
            bottom += offset
        }
        // Vertex order is top-left, bottom-left, bottom-right, then top-left, bottom-right,
        // top-right, matching the position array.
        return floatArrayOf(
            left, top,
            left, bottom,
            right, bottom,
            left, top,
            right, bottom,
            right, top)
    }

    private fun computeVertexCoordinates(width: Int, height: Int): FloatArray {
        var right = 1f
        var top = 1f
        if (width > height) {
            right = width.toFloat() / height
        } else {
            top = height.toFloat() / width
        }
        val left = -right
        val bottom = -top
        return floatArrayOf(
            left, top, 0f,
            left, bottom, 0f,
            right, bottom, 0f,
            left, top, 0f,
            right, bottom, 0f,
            right, top, 0f)
    }
}
