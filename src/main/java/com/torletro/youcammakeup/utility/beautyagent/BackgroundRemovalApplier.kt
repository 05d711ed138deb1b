/*
 * Turns a photo into a cutout whose alpha comes from a segmentation mask. applyEffect reads the
 * intensity and asks ModelHelper for a mask. It then picks which mask channel to read, scales that
 * value by intensity into each output pixel's alpha, and passes the result to saveToFile. When
 * intensity is 0 or no mask comes back, the unchanged image is saved as JPEG instead. The cutout
 * is saved as PNG so its alpha survives, and a successful call returns the absolute path of a new
 * file.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import app.context.PfCommon as AppContext
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.pf.common.utility.Log
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.math.roundToInt

class BackgroundRemovalApplier {

    fun applyEffect(
        bitmapImage: Bitmap,
        imagePath: String,
        params: Map<String, Any?>
    ): String {
        // A missing or unreadable intensity means full strength, 100.
        val intensity0to100 = readIntensity(params) ?: 100
        Log.debug(
            TAG,
            "applyEffect start: size=${bitmapImage.width}x${bitmapImage.height}, intensity=$intensity0to100, imagePath=$imagePath"
        )

        // Intensity <= 0 means no effect; save the original image.
        if (intensity0to100 <= 0) {
            Log.debug(TAG, "applyEffect: intensity <= 0, return original image")
            return saveToFile(bitmapImage, preferPng = false)
        }

        val uniqueId = "beautyAgent_bg_rm_${UUID.randomUUID()}"
        val startMask = System.currentTimeMillis()
        val maskBitmap = ModelHelper.getMaskBitmapOpts(
            uniqueId,
            bitmapImage,
            false,
            true,
            HashSet(),
            true
        )
        if (maskBitmap == null) {
            Log.warn(TAG, "Background mask is null; return original image")
            return saveToFile(bitmapImage, preferPng = false)
        }
        Log.debug(
            TAG,
            "Mask ready: size=${maskBitmap.width}x${maskBitmap.height}, config=${maskBitmap.config}, tookMs=${System.currentTimeMillis() - startMask}"
        )

        try {
            val width = bitmapImage.width
            val height = bitmapImage.height

            // Use the mask's alpha channel when it varies, otherwise its red channel.
            var alphaMin = 255
            var alphaMax = 0
            val maskPixels = IntArray(width * height)
            val numPixels = width * height
            maskBitmap.getPixels(maskPixels, 0, width, 0, 0, width, height)
            for (i in 0 until numPixels) {
                val a = (maskPixels[i] ushr 24) and 0x000000FF
                if (a < alphaMin) {
                    alphaMin = a
                }
                if (a > alphaMax) {
                    alphaMax = a
                }
            }
            val useAlpha = alphaMin != alphaMax
            Log.debug(TAG, "Mask channel: useAlpha=$useAlpha, alphaMin=$alphaMin, alphaMax=$alphaMax")

            val originalPixels = IntArray(numPixels)
            bitmapImage.getPixels(originalPixels, 0, width, 0, 0, width, height)
            val outPixels = IntArray(numPixels)

            // Output alpha is the mask value scaled by intensity and rounded, so mask 200 at
            // intensity 50 gives 100. The image's own alpha is discarded and its RGB is kept.
            val pct = intensity0to100.coerceIn(0, 100)
            val alphaFactor = pct.toDouble() / 100.0
            for (i in 0 until numPixels) {
                val v = if (useAlpha) (maskPixels[i] ushr 24)
                else ((maskPixels[i] ushr 16) and 0x000000FF)
                val scaled = (v.toDouble() * alphaFactor).roundToInt()
                val a = scaled.coerceIn(0, 255)

                val rgb = originalPixels[i] and 0x00FFFFFF
                outPixels[i] = rgb or (a shl 24)
            }

            val cutoutBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            cutoutBitmap.setPixels(outPixels, 0, width, 0, 0, width, height)
            return saveToFile(cutoutBitmap, preferPng = true)
        } finally {
            // The mask is recycled on every exit from the try, including when saving throws.
            // runCatching keeps a recycle failure from replacing the result or an earlier
            // exception.
            runCatching { maskBitmap.recycle() }
        }
    }

    /**
     * Accepts an Int, Long, Double, Float or numeric String, rounds fractions ("72.5" becomes 73)
     * and clamps to 0..100. Any other type, a non-numeric string or a missing key gives null.
     */
    fun readIntensity(params: Map<String, Any?>): Int? {
        val v = params["intensity"] ?: return null
        val parsed: Int? = when (v) {
            is Int -> v
            is Long -> v.toInt()
            is Double -> v.roundToInt()
            is Float -> v.roundToInt()
            is String -> {
                val d = v.toDoubleOrNull()
                if (d != null) d.roundToInt() else null
            }
            else -> null
        }
        return parsed?.let { it.coerceIn(0, 100) }
    }

    /**
     * Writes into a beautyAgent folder under the app's files directory with a random UUID name, so
     * earlier outputs are not overwritten. PNG ignores the quality argument, while JPEG uses 95.
     * Throws IllegalStateException when compress reports failure or the file ends up missing or
     * empty.
     */
    fun saveToFile(bitmap: Bitmap, preferPng: Boolean): String {
        val applyDir = File(AppContext.getContext().filesDir, "beautyAgent")
        if (!applyDir.exists()) {
            applyDir.mkdirs()
        }

        val ext = if (preferPng) "png" else "jpg"
        val outputFile = File(applyDir, "${UUID.randomUUID()}.$ext")
        val compressed = FileOutputStream(outputFile).use { out ->
            val ok = if (preferPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            out.flush()
            ok
        }
        if (!compressed) {
            throw IllegalStateException("Failed to compress bitmap to file")
        }
        if (!outputFile.exists() || outputFile.length() <= 0L) {
            throw IllegalStateException("Saved image file is missing/empty: ${outputFile.absolutePath}")
        }

        Log.debug(TAG, "Saved applyEffect output: path=${outputFile.absolutePath}, bytes=${outputFile.length()}")
        return outputFile.absolutePath
    }

    companion object {
        private const val TAG = "PecBackgroundRemovalApplier"
    }
}
