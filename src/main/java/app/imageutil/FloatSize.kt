package app.imageutil

/**
 * A width and height in floating-point units, e.g. the half-extents of a clip on the editor's canvas or
 * the size an animation is exported at.
 */
data class FloatSize(var width: Float, var height: Float)
