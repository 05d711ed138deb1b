/*
 * Pixelates the part of an image that a segmentation mask selects, writes the result as a JPEG
 * under the app's files directory and returns its absolute path. applyMosaic reads an intensity
 * from 0 to 100 (default 100) and maps it to a block size. It builds a pixelated copy by scaling
 * down and back up without filtering, then chooses each output pixel from either the original or
 * the copy according to the mask. An intensity of 0 skips the mask and saves the input unchanged.
 * Both paths go through saveBitmap, which throws if compression fails or the file ends up empty.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import app.context.PfCommon
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.pf.common.utility.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.HashSet
import java.util.UUID
import kotlin.math.roundToInt

class MosaicApplier {

    @Throws(IOException::class)
    fun applyMosaic(bitmapImage: Bitmap, imagePath: String, params: Map<String, Any>): String {
        // readIntensity already clamps to 0..100, so only 0 reaches the early return. A missing or
        // unparseable intensity means full strength.
        val intensity = readIntensity(params) ?: 100
        if (intensity <= 0) return saveBitmap(bitmapImage, preferPng = false)

        val uuid = UUID.randomUUID().toString()
        val maskName = "beautyAgent_mosaic_$uuid"
        // The loop below reads one mask byte per pixel index, so it relies on this mask matching
        // the image size with one byte per pixel.
        val maskBitmap = ModelHelper.getMaskBitmapOpts(
            maskName,
            bitmapImage,
            false,
            true,
            HashSet<Int>(),
            true
        )
            ?: throw IllegalStateException("Mosaic mask is null")

        try {
            val width = bitmapImage.width
            val height = bitmapImage.height
            val mosaicBitmap = pixelate(bitmapImage, intensityToBlockSize(intensity))

            // All three buffers are row-major with stride width, so index i names the same pixel
            // in the source, the pixelated copy and the mask.
            val src = IntArray(width * height)
            val mosaic = IntArray(width * height)
            bitmapImage.getPixels(src, 0, width, 0, 0, width, height)
            mosaicBitmap.getPixels(mosaic, 0, width, 0, 0, width, height)

            val mask = ByteArray(maskBitmap.byteCount)
            maskBitmap.copyPixelsToBuffer(ByteBuffer.wrap(mask))

            // Pixels whose mask value is above 127 take the pixelated color.
            val out = IntArray(width * height)
            for (i in 0 until width * height) {
                // Kotlin bytes are signed; masking with 0xFF turns -1 into 255, so the threshold
                // compares unsigned values.
                val v = mask[i].toInt().and(0xFF)
                out[i] = if (v > 127) mosaic[i] else src[i]
            }

            val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            resultBitmap.setPixels(out, 0, width, 0, 0, width, height)

            return saveBitmap(resultBitmap, preferPng = false)
        } finally {
            // Recycles the mask even if pixelation or saving throws. runCatching keeps a failure
            // in recycle from replacing that exception.
            runCatching { maskBitmap.recycle() }
        }
    }

    private fun intensityToBlockSize(intensity: Int): Int {
        val clamped = intensity.coerceIn(0, 100)
        val ratio = clamped / 100.0
        val maxBlockSize = 50
        val minBlockSize = 2
        // Linear mapping from 0..100 onto 2..50: intensity 50 gives 2 + 0.5 × 48 = 26, and
        // intensity 100 gives 50.
        val blockSize = (minBlockSize + ratio * (maxBlockSize - minBlockSize)).roundToInt()
        return blockSize.coerceIn(minBlockSize, maxBlockSize)
    }

    private fun readIntensity(params: Map<String, Any>): Int? {
        val value = params["intensity"] ?: return null
        // Fractional values are rounded, so 42.6 or "42.6" becomes 43, and the result is clamped,
        // so 150 becomes 100. Other types or non-numeric strings give null.
        return when (value) {
            is Int -> value
            is Long -> value.toInt()
            is Double -> value.roundToInt()
            is Float -> value.roundToInt()
            is String -> value.toDoubleOrNull()?.roundToInt()
            else -> null
        }?.coerceIn(0, 100)
    }

    private fun pixelate(src: Bitmap, blockSize: Int): Bitmap {
        val width = src.width
        val height = src.height
        // Integer division shrinks each side by the block size, e.g. 1000×800 at 26 gives 38×30.
        // max keeps at least one pixel when the image is smaller than a block.
        val downW = kotlin.math.max(1, width / blockSize)
        val downH = kotlin.math.max(1, height / blockSize)

        // Without filtering, scaling back up repeats each small pixel as a flat square block of
        // one color.
        val down = Bitmap.createScaledBitmap(src, downW, downH, /* filter = */ false)
        // The upscaled copy has the source's exact size, so reading it with the source width and
        // height in applyMosaic stays in bounds.
        val up = Bitmap.createScaledBitmap(down, width, height, /* filter = */ false)
        runCatching { down.recycle() }
        return up
    }

    @Throws(IOException::class)
    private fun saveBitmap(bitmap: Bitmap, preferPng: Boolean): String {
        val dir = File(PfCommon.getContext().filesDir, "beautyAgent")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // A random name keeps successive calls from writing over each other's files.
        val name = UUID.randomUUID().toString() + "." + if (preferPng) "png" else "jpg"
        val file = File(dir, name)
        val ok = FileOutputStream(file).use { outputStream ->
            val compressed = if (preferPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } else {
                // Both callers pass preferPng = false, so the output is always a JPEG at quality
                // 95.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
            }
            outputStream.flush()
            compressed
        }
        if (!ok) throw IllegalStateException("Failed to compress bitmap to file")
        // Catches a write that reported success but left no data in the file.
        if (!file.exists() || file.length() <= 0L) {
            throw IllegalStateException("Saved image file is missing/empty: ${file.absolutePath}")
        }
        Log.debug(TAG, "Saved applyEffect output: path=${file.absolutePath}, bytes=${file.length()}")
        return file.absolutePath
    }

    companion object {
        private const val TAG = "PecMosaicApplier"
    }
}
