/*
 * Runs double-chin removal on the ViewEngine image. apply checks the mode, copies the original
 * buffer into a bitmap and passes it to removeDradeZo, which uses the current face rectangle, a
 * blocking upload task and a fetched mask pair to composite the result. A non-null result replaces
 * the source buffer; any failure inside removeDradeZo is logged and leaves the image unchanged.
 */
package com.torletro.youcammakeup.activity.moduletest

import android.graphics.Bitmap
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log
import app.dradezo.DradeZoRemover

class DradeZoRemovalApplier(private val effect: EffectApplier.TestEffect) {

    companion object {
        private const val TAG = "DradeZoRemovalApplier"
    }

    fun apply() {
        // The match ignores case, so "Double_Chin_Removal" is accepted, and a null mode is
        // rejected.
        if (!"double_chin_removal".equals(effect.mode, ignoreCase = true)) {
            throw UnsupportedOperationException("Unsupported double chin removal mode: ${effect.mode}")
        }

        val sourceBuffer = ViewEngine.getInstance().getOriginalBuffer(-7L)
        if (sourceBuffer == null) {
            Log.error(TAG, "sourceBuffer is null")
            return
        }

        val sourceBitmap = Bitmaps.createBitmap(
            sourceBuffer.getWidth().toInt(),
            sourceBuffer.getHeight().toInt(),
            Bitmap.Config.ARGB_8888
        )
        sourceBuffer.copyToBitmap(sourceBitmap)

        val resultBitmap = removeDradeZo(sourceBitmap)

        // A null result skips the write and leaves the buffer as it was; the result bitmap is
        // recycled once copied into the wrapper.
        resultBitmap?.let {
            val resultBuffer = ImageBufferWrapper()
            resultBuffer.initFromBitmap(it)
            ViewEngine.getInstance().setSourceBuffer(-7L, resultBuffer)
            it.recycle()
            resultBuffer.release()
        }
        sourceBitmap.recycle()
    }

    private fun removeDradeZo(sourceBitmap: Bitmap): Bitmap? {
        return try {
            // A missing face rect makes the !! throw, which the Throwable catch turns into a null
            // result.
            val faceRect: UIFaceRect? = BeautifierEditCenter.getInstance().getCurrentFaceInfo().getFaceRect()
            val dradeZoRemover = DradeZoRemover(sourceBitmap, faceRect!!)

            val response = dradeZoRemover.createUploadTask().blockingGet()
            // Any non-zero errCode stops before the masks are fetched.
            if (response.errCode != 0) {
                Log.error(TAG, "Error from double chin server: ${response.error}")
                return null
            }

            val masks = dradeZoRemover.fetchMaskPair(response).blockingGet()
            dradeZoRemover.compositeResult(masks.first, masks.second)
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "Failed to apply double chin removal", e)
            null
        }
    }
}
