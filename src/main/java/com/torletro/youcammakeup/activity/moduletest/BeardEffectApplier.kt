/*
 * Applies a beard style to image buffer -7 and blocks the caller until the result is in. It copies
 * that buffer into a bitmap and hands it, with a face-rect supplier, to BeardItem2. It then waits
 * on a latch that the item's completion callback counts down. On success it decodes the downloaded
 * result file, writes it back into buffer -7 and deletes the file; on timeout or failure it
 * throws. The nested callbacks only gather disposables and log errors, so cleanup happens in the
 * finally block.
 */
package com.torletro.youcammakeup.activity.moduletest

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardItem2
import com.pf.common.utility.Log
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BeardEffectApplier(private val effect: EffectApplier.TestEffect) {
    private val applierName = "BeardApplier"

    /**
     * Callback set handed to BeardItem2. Every disposable the item registers goes into the shared
     * CompositeDisposable, so applyBeard can dispose of them all at once.
     */
    private class BeardApplierCallbacks(
        private val compositeDisposable: CompositeDisposable,
    ) : BeardItem2.BeardProcessorCallback() {
        override fun addDisposable(disposable: Disposable) {
            compositeDisposable.add(disposable)
        }

        override fun getCompletionCallback(): () -> Unit = {
            val emptyAction: () -> Unit = {}
        }

        /**
         * Only logs the resource id. No dialog is shown and neither listener is invoked.
         */
        override fun showErrorDialog(
            errorMessage: Int,
            canRetry: Boolean,
            okListener: DialogInterface.OnClickListener?,
            retryListener: DialogInterface.OnClickListener?,
        ) {
            Log.e("EffectApplier", "BEARD: showErrorDialog with resource ID: $errorMessage")
        }

        /**
         * The result is read from the downloaded file in applyBeard instead, so the bitmap passed
         * here is ignored.
         */
        override fun showResult(resultBitmap: Bitmap?) {}
    }

    /**
     * Throws if the mode is null or not among BeardStyles. Returns without an exception if buffer
     * -7 is missing. Otherwise it waits up to two minutes for the item's result.
     */
    fun applyBeard() {
        // A null mode throws NullPointerException here, before any work starts.
        val mode = effect.mode!!

        if (!BeardStyles.getBeardStyles().contains(mode)) {
            throw UnsupportedOperationException("Unsupported beard mode: ${effect.mode}")
        }

        // A missing source buffer ends the call quietly, with only a log line and no exception.
        val sourceBuffer = ViewEngine.getInstance().getImageBuffer(-7L) ?: run {
            Log.e("EffectApplier", "BEARD: sourceBuffer is null")
            return
        }

        val intBeardSize = sourceBuffer.getWidth().toInt()
        val intBeardHeight = sourceBuffer.getHeight().toInt()
        // The ARGB_8888 copy keeps the buffer's full size; for example, a 1080x1440 buffer yields
        // a 1080x1440 bitmap.
        val sourceBitmap = Bitmap.createBitmap(intBeardSize, intBeardHeight, Bitmap.Config.ARGB_8888)
        sourceBuffer.copyToBitmap(sourceBitmap)

        // The latch and the AtomicBoolean carry the item's asynchronous outcome back to this
        // thread. recordResult sets the flag before counting down, so the flag is visible once
        // await returns.
        val latch = CountDownLatch(1)
        val success = AtomicBoolean(false)

        val compositeDisposable = CompositeDisposable()

        val beardItem = BeardItem2(
            BeardApplierCallbacks(compositeDisposable),
            sourceBitmap,
            { getFaceRect() },
            { getSourceBitmap(sourceBitmap) },
        )

        beardItem.onItemClicked(
            true,
            mode,
            { recordResult(success, latch, it) },
        )

        // await returns false if two minutes pass without a countdown, and that case is reported
        // below as a timeout. A countdown that carries false is reported as a failure.
        val completed = latch.await(2, TimeUnit.MINUTES)
        try {
            if (!completed || !success.get()) {
                if (!completed) {
                    Log.debug(applierName, "flag 3 - TIMEOUT")
                    throw IllegalStateException("EffectApplier, BEARD: applyEffect timed out after 2 minutes.")
                } else {
                    Log.debug(applierName, "flag 4 - Failure")
                    throw IllegalArgumentException("EffectApplier, BEARD: applyEffect failed")
                }
            }

            Log.debug(applierName, "flag 1 - Success")

            // Looks up the file the item produced for this mode's string form.
            val resultPath = beardItem.getImageFileName(effect.mode.toString())
            val resultFile = beardItem.getDownloadFile(resultPath)

            // A reported success with no file on disk is still treated as an error.
            if (!resultFile.exists()) {
                Log.debug(applierName, "flag 2 - Result file not found after success")
                throw IllegalArgumentException("EffectApplier, BEARD: result file not found")
            }

            val resultBitmap = BitmapFactory.decodeFile(resultFile.absolutePath)
            val resultBuffer = ImageBufferWrapper().apply { initFromBitmap(resultBitmap) }

            // Buffer -7 is replaced first, and only then are the local bitmap, the wrapper and the
            // file freed.
            ViewEngine.getInstance().setImageBuffer(-7L, resultBuffer)

            resultBitmap.recycle()
            resultBuffer.release()
            resultFile.delete()
        } finally {
            // Runs on success, failure and timeout alike, so subscriptions are disposed and item
            // resources released on every path past the wait.
            compositeDisposable.dispose()
            beardItem.releaseResources()
        }
    }

    private companion object {
        /**
         * Supplies the current face rectangle from the edit center, which may be null.
         */
        fun getFaceRect(): UIFaceRect? {
            return BeautifierEditCenter.getInstance().getFaceData().getFaceRect()
        }

        fun getSourceBitmap(sourceBitmap: Bitmap): Bitmap {
            return sourceBitmap
        }

        /**
         * Target of the item's completion: stores its boolean result, then releases the thread
         * waiting in applyBeard.
         */
        fun recordResult(
            success: AtomicBoolean,
            latch: CountDownLatch,
            result: Boolean,
        ) {
            success.set(result)
            latch.countDown()
        }
    }
}
