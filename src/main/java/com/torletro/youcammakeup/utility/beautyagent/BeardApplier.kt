/*
 * Applies a beard effect to a bitmap and returns the absolute path of a JPEG holding the result.
 * applyEffect reads an intensity, and at zero or below it only saves the input. Otherwise it gives
 * a BeardItem2 a mutable copy of the image, a callback that collects Rx disposables, and lambdas
 * for face detection and for the working bitmap. It then blocks on a latch until the item reports
 * completion. The result is read back from the file the item names, re-encoded through saveBitmap,
 * and every intermediate resource is released in finally blocks.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.context.PfCommon as AppContextProvider
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardItem2
import com.pf.common.utility.Log
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

class BeardApplier {

    fun applyEffect(
        bitmapImage: Bitmap,
        imagePath: String,
        params: Map<String, Any>
    ): String {
        // A missing or unparseable intensity defaults to 100, so only an explicit value of 0 or
        // less skips the effect; for example "abc" reads as null and becomes 100.
        val intensity = readIntensity(params) ?: 100

        // Intensity <= 0 leaves the image unchanged.
        if (intensity <= 0) return saveBitmap(bitmapImage, preferPng = false)

        // A missing or blank sid falls back to "circle"; " " trims to empty and becomes "circle".
        val sid = (params["sid"] as? String)?.trim().orEmpty().ifEmpty { "circle" }

        // The completion lambda counts this down once, and applyEffect blocks the calling thread
        // until then.
        val latch = CountDownLatch(1)
        // Carries the ok flag from the completion lambda to the waiting thread.
        val success = AtomicBoolean(false)
        val disposables = CompositeDisposable()

        val callback = BeardApplierCallback(disposables)

        // The item works on a copy, so the caller's bitmap is never recycled here; the !! throws
        // if the copy fails.
        val effectBitmap = bitmapImage.copy(Bitmap.Config.ARGB_8888, true)!!
        val beard = BeardItem2(callback, effectBitmap,
            { detectFace(effectBitmap) },
            { effectBitmap }
        )
        try {
            beard.onItemClicked(true, sid) { ok ->
                success.set(ok)
                latch.countDown()
            }

            // After 120 seconds without completion it throws, and the outer finally still runs the
            // cleanup.
            val done = latch.await(120, TimeUnit.SECONDS)
            if (!done) throw IllegalStateException("BEARD applyEffect timed out")
            if (!success.get()) throw IllegalStateException("BEARD applyEffect failed")

            // The result is taken from disk because the callback's showResult ignores the bitmap.
            val outFile = beard.resultFile(beard.resultFileName(sid))
            if (!outFile.exists() || outFile.length() <= 0L) {
                throw IllegalStateException("BEARD result file missing")
            }

            val resultBmp = BitmapFactory.decodeFile(outFile.absolutePath)
                ?: throw IllegalStateException("BEARD decode result failed")
            // The decoded bitmap and the intermediate file are cleaned up even if saving throws;
            // runCatching keeps cleanup errors from hiding the original exception.
            return try {
                saveBitmap(resultBmp, preferPng = false)
            } finally {
                runCatching { resultBmp.recycle() }
                runCatching { deleteFile(outFile) }
            }
        } finally {
            // Disposes the subscriptions gathered through the callback, including any still
            // pending after a timeout.
            disposables.clear()
            runCatching { beard.releaseResources() }
            runCatching { effectBitmap.recycle() }
        }
    }

    /**
     * Returns the rough rect of the first detected face, or null when no face is found or anything
     * throws.
     */
    fun detectFace(bitmap: Bitmap): UIFaceRect? {
        return runCatching {
            // A failure here is ignored; detection is still attempted.
            runCatching { VenusHelper.getInstance().prepareFaceDetection() }
            val wrapper = ImageBufferWrapper(bitmap)
            try {
                val faces = VenusHelper.getInstance().detectFaces(wrapper, UIImageOrientation.ImageRotate0)
                // This return is a non-local return from detectFace, since runCatching is inline;
                // the finally still releases the wrapper.
                return faces.firstOrNull()?.originalRoughFaceRect
            } finally {
                wrapper.release()
            }
        }.getOrNull()
    }

    // Accepts numbers or numeric strings, clamped to 0..100.
    fun readIntensity(params: Map<String, Any>): Int? {
        val raw = params["intensity"] ?: return null
        val v = when (raw) {
            is Int -> raw
            is Long -> raw.toInt()
            is Double -> raw.roundToInt()
            is Float -> raw.roundToInt()
            is String -> raw.toDoubleOrNull()?.roundToInt()
            else -> null
        } ?: return null
        // Rounding happens before clamping: "150.4" gives 150 and then 100, and -5 gives 0.
        return v.coerceIn(0, 100)
    }

    /**
     * Errors are swallowed, so callers in cleanup paths never fail here.
     */
    fun deleteFile(file: File) {
        runCatching { if (file.exists()) file.delete() }
    }

    /**
     * Writes to filesDir/beautyAgent under a random UUID name, as JPEG quality 95 or PNG, and
     * throws if compression fails or the file ends up empty.
     */
    fun saveBitmap(bitmap: Bitmap, preferPng: Boolean): String {
        val directory = File(AppContextProvider.getApplicationContext().filesDir, "beautyAgent")
        if (!directory.exists()) directory.mkdirs()

        val extension = if (preferPng) "png" else "jpg"
        val outputFile = File(directory, "${UUID.randomUUID()}.$extension")

        val ok = outputFile.outputStream().use { out ->
            val success = if (preferPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            out.flush()
            success
        }

        if (!ok) throw IllegalStateException("Failed to compress bitmap")
        if (!outputFile.exists() || outputFile.length() <= 0L) {
            throw IllegalStateException("Saved image file is missing/empty: ${outputFile.absolutePath}")
        }
        Log.debug("PecBeardApplier", "Saved applyEffect output: path=${outputFile.absolutePath}, bytes=${outputFile.length()}")
        return outputFile.absolutePath
    }

    /**
     * Only addDisposable does real work; the display hooks do nothing or log, because applyEffect
     * reads the result from disk.
     */
    class BeardApplierCallback(
        val compositeDisposable: CompositeDisposable
    ) : BeardItem2.BeardProcessorCallback() {

        override fun addDisposable(disposable: Disposable) {
            compositeDisposable.add(disposable)
        }

        /**
         * Completion is signalled through the onItemClicked lambda instead, so this returns an
         * empty action.
         */
        override fun getCompletionCallback(): () -> Unit = {}

        override fun showResult(resultBitmap: Bitmap?) {
            // no-op (output is read from disk result file)
        }

        override fun showErrorDialog(
            errorMessage: Int,
            canRetry: Boolean,
            okListener: DialogInterface.OnClickListener?,
            retryListener: DialogInterface.OnClickListener?
        ) {
            // No UI here; the error is only logged.
            Log.error("PecBeardApplier", "BEARD: showErrorDialog errorMessageResId=$errorMessage canRetry=$canRetry")
        }
    }

    companion object
}
