/*
 * Decodes image bytes into upright bitmaps using their EXIF rotation, and converts them to the
 * requested pixel config when the decoder returns another. decodeOriented reads the rotation
 * through readExif, then decodes the stream. When the config differs it redraws through
 * copyWithEvenSize with the filtering paint from createPaint, and it finishes with rotate.
 */
package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

class BitmapTools{
    companion object Utils{
        /**
         * Draws the whole source into a new bitmap of the given config, stretched to fill it. With
         * forceEvenSize an odd side grows by one, so 101x75 becomes 102x76 and the source is
         * scaled slightly to cover it.
         */
        private fun copyWithEvenSize(
            srcBitmap: Bitmap,
            preferredConfig: Bitmap.Config,
            forceEvenSize: Boolean
        ): Bitmap {

            var width = srcBitmap.width
            var height = srcBitmap.height
            if (forceEvenSize) {
                if (width % 2 == 1)
                    width++
                if (height % 2 == 1)
                    height++

            }
            val dstBitmap = Bitmap.createBitmap(width, height, preferredConfig)
            val canvas = Canvas(dstBitmap)
            val src = Rect(0, 0, srcBitmap.width, srcBitmap.height)
            val dst = Rect(0, 0, dstBitmap.width, dstBitmap.height)
            canvas.drawBitmap(
                srcBitmap,
                src,
                dst, createPaint()
            )
            return dstBitmap
        }
        /**
         * Any failure while parsing yields null, which decodeOriented treats as no rotation.
         */
        fun readExif(imageData: ByteArray): ExifInterface? =
            try {
                imageData.inputStream().use {
                    ExifInterface(it)
                }
            } catch (e: Throwable) {
                null
            }

        fun createPaint(): Paint = Paint(
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG or
                Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
        )
        fun decodeOriented(fileInput:ByteArray, opt:BitmapFactory.Options):Bitmap?{
            // rotationDegrees is the clockwise angle from the EXIF orientation tag, and missing
            // EXIF gives 0.
            var orientation = readExif(fileInput)?.rotationDegrees ?: 0
            try {
                var bitmap =
                    fileInput.inputStream().use {
                        BitmapFactory.decodeStream(it, null, opt)
                    } ?: return null
                // Re-copy the bitmap in case its color configuration doesn't align with
                // opt.
                if (bitmap.config != opt.inPreferredConfig) {
                    // The redraw is never padded here because forceEvenSize is false.
                    val copy = copyWithEvenSize(bitmap, opt.inPreferredConfig!!, false)
                    bitmap.recycle()
                    bitmap = copy
                }
                return if (orientation != 0) rotate(bitmap, orientation) else bitmap
            } catch (e: IOException) {
            }
            return null

        }
        /**
         * Returns the same instance when the angle is a multiple of 360, such as 0 or 720.
         * Otherwise it creates a new bitmap, with width and height swapped for 90 or 270, and
         * leaves the input for the caller to recycle.
         */
        fun rotate(bitmap: Bitmap, rotate: Int): Bitmap {
            var rotateBitmap = bitmap
            if (rotate % 360 != 0) {
                val m = Matrix()
                m.setRotate(rotate.toFloat())
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, false)!!
            }
            return rotateBitmap

        }

    }



}
