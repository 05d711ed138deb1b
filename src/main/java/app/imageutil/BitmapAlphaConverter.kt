package app.imageutil

import android.graphics.Bitmap

/** Masks as alpha-only (ALPHA_8) bitmaps: the alpha channel of a coloured bitmap. */
object BitmapAlphaConverter {
    /** The bitmap itself when it is ALPHA_8 already, else a new ALPHA_8 bitmap of its alpha. */
    @JvmStatic
    fun ensureAlpha8(bitmap: Bitmap): Bitmap =
        if (bitmap.config == Bitmap.Config.ALPHA_8) bitmap else bitmap.extractAlpha()

    fun convert(bitmap: Bitmap): Bitmap = ensureAlpha8(bitmap)
}
