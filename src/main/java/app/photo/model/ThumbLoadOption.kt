/*
 * Parses thumbnail options from an untyped map; each key must hold an Int or the cast throws. A
 * format of 0 selects JPEG and any other value selects PNG, while the Int frame is widened to
 * Long.
 */
package app.photo.model

import android.graphics.Bitmap

data class ThumbLoadOption(
    val width: Int,
    val height: Int,
    val format: Bitmap.CompressFormat,
    val quality: Int,
    val frame: Long
) {
    companion object ThumbLoadOptionParser {
        fun parse(map: Map<*, *>): ThumbLoadOption {
            val width = map["width"] as Int
            val height = map["height"] as Int
            val format = map["format"] as Int
            val quality = map["quality"] as Int
            val frame = map["frame"] as Int
            return ThumbLoadOption(
                width,
                height,
                if (format == 0) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG,
                quality,
                frame.toLong()
            )
        }
    }
}
