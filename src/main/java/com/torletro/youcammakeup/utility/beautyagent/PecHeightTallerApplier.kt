/*
 * Makes a "taller" version of an image and saves it as a JPEG in the app's files directory,
 * returning the absolute path. applyEffect reads the intensity and saves the input unchanged when
 * it is zero or missing. Otherwise it draws the image bottom-aligned on a black canvas sized from
 * GLViewEngine's spring height, passes that canvas to renderTallerBitmap and saves the rendered
 * result. renderTallerBitmap turns GLViewEngine's callback into a suspend call, and ResultCallback
 * resumes it with the bitmap or an exception.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.torletro.ycpclgpuimage.GLViewEngine
import com.pf.common.utility.Log
import app.context.PfCommon
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.launcher3.ScaleUtils
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.roundToInt

class PecHeightTallerApplier {

    suspend fun applyEffect(
        bitmapImage: Bitmap,
        imagePath: String,
        params: Map<String, Any?>
    ): String {
        // A missing or unparsable intensity counts as 0, which takes the unchanged-save path.
        val intensity = extractIntensity(params) ?: 0
        if (intensity <= 0) {
            return saveBitmap(bitmapImage, preferPng = false)
        }

        val springHeight = GLViewEngine.getInstance().getSpringHeight(bitmapImage.height)
        val springSize = ScaleUtils.getScaledSize(bitmapImage.width, springHeight)
        // imageScale is the spring height over the canvas height, and oriHeight is the source
        // height divided by it, at least 1; e.g. spring height 2000 and canvas height 1000 give
        // scale 2, so a 1600-pixel-high bitmap takes 800 rows.
        val imageScale = springHeight.toFloat() / springSize.y.toFloat()
        val oriHeight = (bitmapImage.height / imageScale).roundToInt().coerceAtLeast(1)
        // The engine gets top 0.25, middle 0.5 and bottom 0.75.
        val adjustedSpacing = 0.25f

        val canvasBitmap = Bitmap.createBitmap(
            springSize.x,
            springSize.y,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(canvasBitmap)
        canvas.drawColor(Color.BLACK)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        val source = Rect(0, 0, bitmapImage.width, bitmapImage.height)
        // The source is stretched to the full canvas width and oriHeight rows, placed at the
        // bottom; any rows above stay black.
        val destinationTop = springSize.y - oriHeight
        val destinationBottom = springSize.y
        val dest = Rect(0, destinationTop, springSize.x, destinationBottom)
        canvas.drawBitmap(bitmapImage, source, dest, paint)

        val outputBitmap = try {
            renderTallerBitmap(
                bitmap = canvasBitmap,
                progress = intensity.coerceIn(0, 100),
                top = adjustedSpacing,
                middle = 0.5f,
                bottom = adjustedSpacing * 3,
                maxHeight = springSize.y,
                oriHeight = oriHeight
            )
        } finally {
            // The intermediate canvas is recycled in finally, whether rendering returns or throws.
            runCatching { canvasBitmap.recycle() }
        }

        return saveBitmap(outputBitmap, preferPng = false)
    }

    /**
     * Accepts Int, Long, Double, Float or a numeric String, rounds it and clamps it to 0..100;
     * e.g. "42.6" gives 43, 150 gives 100, and any other type gives null.
     */
    fun extractIntensity(params: Map<String, Any?>): Int? {
        return when (val value = params[PARAM_INTENSITY]) {
            null -> null
            is Int -> value
            is Long -> value.toInt()
            is Double -> value.roundToInt()
            is Float -> value.roundToInt()
            is String -> value.toDoubleOrNull()?.roundToInt()
            else -> null
        }?.let { it.coerceIn(0, 100) }
    }

    /**
     * Writes to filesDir/beautyAgent under a random UUID name, as JPEG at quality 95 or PNG at
     * 100. The check calls throw IllegalStateException if compression reports failure or the file
     * is missing or empty.
     */
    fun saveBitmap(bitmap: Bitmap, preferPng: Boolean): String {
        val context = PfCommon.getContext()
        val outputDir = File(context.filesDir, "beautyAgent")
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        val extension = if (preferPng) "png" else "jpg"
        val outputFile = File(outputDir, "${UUID.randomUUID()}.$extension")
        // use closes the stream even if compress throws.
        val compressOk = FileOutputStream(outputFile).use { outputStream ->
            val compressed = if (preferPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
            }
            outputStream.flush()
            compressed
        }
        check(compressOk) { "Failed to compress bitmap to file" }
        check(outputFile.exists() && outputFile.length() > 0L) {
            "Saved image file is missing/empty: ${outputFile.absolutePath}"
        }
        Log.debug(
            TAG,
            "Saved applyEffect output: path=${outputFile.absolutePath}, bytes=${outputFile.length()}"
        )
        return outputFile.absolutePath
    }

    suspend fun renderTallerBitmap(
        bitmap: Bitmap,
        progress: Int,
        top: Float,
        middle: Float,
        bottom: Float,
        maxHeight: Int,
        oriHeight: Int
    ): Bitmap {
        // Suspends until the engine calls back; if the caller's coroutine is cancelled, the wait
        // ends with cancellation.
        return suspendCancellableCoroutine { continuation ->
            GLViewEngine.getInstance().createSpringBitmap(
                progress,
                top,
                middle,
                bottom,
                maxHeight,
                oriHeight,
                bitmap,
                ResultCallback(continuation)
            )
        }
    }

    /**
     * Both callbacks return without resuming once the continuation is cancelled, and a null
     * success result is turned into an IllegalStateException.
     */
    class ResultCallback(
        private val continuation: CancellableContinuation<Bitmap>
    ) : GLViewEngine.Callback<Bitmap?> {
        override fun onFailure(userData: Any?, msg: String?) {
            if (continuation.isCancelled) {
                return
            }
            continuation.resumeWithException(
                IllegalStateException("Taller apply canceled: $msg")
            )
        }

        override fun onSuccess(userData: Any?, result: Bitmap?) {
            if (continuation.isCancelled) {
                return
            }
            if (result != null) {
                continuation.resume(result)
            } else {
                continuation.resumeWithException(
                    IllegalStateException("Taller result bitmap is null")
                )
            }
        }
    }

    companion object {
        private const val TAG = "PecHeightTallerApplier"
        private const val PARAM_INTENSITY = "intensity"
    }
}
