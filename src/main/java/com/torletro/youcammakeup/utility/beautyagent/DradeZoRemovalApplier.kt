/*
 * Turns a bitmap into the absolute path of a saved JPEG. applyEffect reads the intensity with
 * parseIntensity, and when it is positive finds a face with detectFace and hands the bitmap and
 * face rect to DradeZoRemover. It then blocks on the upload and the fetch, composites the returned
 * result and mask, and writes the output through saveBitmap. Each server step blocks the calling
 * thread until it finishes. Failures surface as exceptions: no face, a nonzero server errCode, or
 * a failed or empty write.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.pf.common.utility.Log
import app.context.PfCommon
import app.dradezo.DradeZoRemover
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Performs the double-chin removal effect.
 *
 * Pipeline:
 *  1. Auto-detect the face rect via [VenusHelper].
 *  2. Upload the source via [DradeZoRemover.createUploadTask].
 *  3. Check the upload response, then fetch the result and mask via
 *     [DradeZoRemover.fetchMaskPair] and composite via [DradeZoRemover.compositeResult].
 *  4. Persist to `filesDir/beautyAgent/` and return the absolute path.
 */
class DradeZoRemovalApplier {

    /**
     * The intensity is only compared with zero, so every positive value takes the same server
     * path. The input bitmap is never recycled here and stays owned by the caller.
     */
    @Throws(IOException::class)
    fun applyEffect(
        bitmapImage: Bitmap,
        imagePath: String,
        params: Map<String, Any?>,
    ): String {
        // Intensity 0 or less: save the original without calling the server.
        if ((parseIntensity(params) ?: 1) <= 0) {
            // The unchanged input is saved as JPEG. For example, "0.4" parses to 0.4 and rounds to
            // 0, so it lands here, while a missing key defaults to 1 and goes on to the server.
            return saveBitmap(bitmapImage, preferPng = false)
        }

        // Without a face rect the remover cannot be built, so this fails before anything is
        // uploaded.
        val faceRect = detectFace(bitmapImage)
            ?: throw IllegalArgumentException("No face detected")

        val remover = DradeZoRemover(bitmapImage, faceRect)

        // blockingGet waits for the upload's single result and rethrows any upload error on this
        // thread.
        val beardResponse = remover.createUploadTask().blockingGet()
        // Any nonzero errCode stops before fetching, and the exception carries the response's
        // error text.
        if (beardResponse.errCode != 0) {
            throw IllegalStateException("DradeZo server error: ${beardResponse.error}")
        }

        // The pair holds the processed image first and the mask second, and the destructuring
        // below depends on that order.
        val pair = remover.fetchMaskPair(beardResponse).blockingGet() as Pair<Bitmap, Bitmap>
        val (resultSrc, maskSrc) = pair
        val composite = remover.compositeResult(resultSrc, maskSrc)
        // The finally frees all three bitmaps whether or not saving succeeds. runCatching keeps
        // one failed recycle from skipping the others or hiding a save exception.
        return try {
            saveBitmap(composite, preferPng = false)
        } finally {
            runCatching { resultSrc.recycle() }
            runCatching { maskSrc.recycle() }
            runCatching { composite.recycle() }
        }
    }

    /**
     * Returns the rough rect of the first detected face, or null when no face is found or any step
     * throws.
     */
    fun detectFace(bitmap: Bitmap): UIFaceRect? = runCatching {
        // A preparation failure is swallowed on its own, so detection is still attempted.
        runCatching { VenusHelper.getInstance().prepareFaceDetection() }
        val img = ImageBufferWrapper(bitmap)
        try {
            val faces = VenusHelper.getInstance()
                .detectFaces(img, UIImageOrientation.ImageRotate0)
            faces.firstOrNull()?.originalRoughFaceRect
        } finally {
            // The buffer wrapper is released even when detection throws.
            img.release()
        }
    }.getOrNull()

    /**
     * Rounds fractional values to the nearest int, so 2.5 becomes 3 and "1.6" becomes 2. An absent
     * key, a null value, an unparsable string or any other type returns null.
     */
    fun parseIntensity(params: Map<String, Any?>): Int? {
        val raw = params["intensity"] ?: return null
        return when (raw) {
            is Int -> raw
            is Long -> raw.toInt()
            is Double -> raw.roundToInt()
            is Float -> raw.roundToInt()
            is String -> raw.toDoubleOrNull()?.roundToInt()
            else -> null
        }
    }

    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, preferPng: Boolean): String {
        // Output goes under beautyAgent in the app's private files directory, which is created on
        // first use.
        val outDir = File(PfCommon.getContext().filesDir, "beautyAgent").apply {
            if (!exists()) mkdirs()
        }
        // A random UUID name keeps repeated saves from overwriting each other.
        val filename = "${UUID.randomUUID()}.${if (preferPng) "png" else "jpg"}"
        val outFile = File(outDir, filename)
        val success = outFile.outputStream().use { stream ->
            val compressed = if (preferPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            } else {
                // JPEG at quality 95 drops any alpha channel, while PNG is lossless and ignores
                // the quality argument.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream)
            }
            stream.flush()
            // The compress result is returned out of use, so the stream is closed before success
            // is checked.
            compressed
        }
        if (!success) {
            throw IllegalStateException("Failed to compress bitmap")
        }
        // A second check on the file itself catches a write that reported success but left an
        // empty or absent file.
        if (!outFile.exists() || outFile.length() <= 0L) {
            throw IllegalStateException("Saved image file is missing/empty: ${outFile.absolutePath}")
        }
        Log.debug(
            "PecDradeZoRemovalApplier",
            "Saved applyEffect output: path=${outFile.absolutePath}, bytes=${outFile.length()}"
        )
        return outFile.absolutePath
    }

    companion object
}
