package com.pf.makeupcam.camera

/**
 * A width and height in whole pixels that callers may change in place: the export size of an animation, the
 * size of the view a stroke is drawn on, the size a text is rendered at.
 */
data class CanvasSize(var w: Int, var h: Int)
