/*
 * Radius and sharpness passed to each StrokePoint that Stroke.addPoint creates.
 */
package com.torletro.youperfect.pfphotoedit

class BrushParams(
    val radius: Short,
    val sharpness: Float
)
