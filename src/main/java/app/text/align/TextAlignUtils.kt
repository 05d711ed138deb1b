/*
 * Maps any value to a Paint.Align: only the exact strings "left", "center" and "right" match, and
 * everything else, null included, gives LEFT.
 */
package app.text.align

import android.graphics.Paint

fun Any?.toAlign(): Paint.Align {

    val alignment: Any? = this

    val textAlign: Paint.Align = alignment?.let {
        when (it) {
            "left" -> Paint.Align.LEFT
            "center" -> Paint.Align.CENTER
            "right" -> Paint.Align.RIGHT
            else -> Paint.Align.LEFT
        }
    } ?: Paint.Align.LEFT

    return textAlign
}
