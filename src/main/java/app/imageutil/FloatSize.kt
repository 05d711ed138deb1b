package app.imageutil

import com.pf.makeupcam.camera.CanvasSize

/**
 * A width and height in floating-point units, e.g. the half-extents of a clip on the editor's canvas or
 * the size an animation is exported at.
 */
data class FloatSize(var width: Float, var height: Float) {
    /** Width over height. */
    val aspectRatio: Float
        get() = width / height

    /** The size in whole pixels, each side rounded to the nearest. */
    fun toRoundedSize(): CanvasSize = CanvasSize(Math.round(width), Math.round(height))

    /** The same size as an IntSize, each side rounded to the nearest. */
    fun toSize(): IntSize = IntSize(Math.round(width), Math.round(height))
}
