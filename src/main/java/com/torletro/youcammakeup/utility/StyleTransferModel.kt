/*
 * Runs a native style transfer model over an image file. applyStyle decodes the image, scales it
 * to fit the model's fixed input and pins it to the top-left corner, and runs AiStyleApi into a
 * direct buffer. It then stretches the filled region back to the decoded size. One Paint is shared
 * by the two drawing steps, and release must be called to free the native model.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import app.imageutil.ImageUtils2
import app.imageutil.IntSize
import com.torletro.youcammakeup.core.ImageBufferBridge
import com.torletro.youcammakeup.core.VenusLibraryPath
import com.torletro.youcammakeup.jniproxy.AiStyleApi
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.pf.common.io.IO
import com.pf.common.utility.Log
import java.nio.Buffer
import java.nio.ByteBuffer

class StyleTransferModel(private val modelPath: String) {

    companion object {
        private const val DYNAMIC_LIB_NAME = "libtensorflowlite_pf.so"
        private const val NUM_THREAD = 4
    }

    /**
     * The native library path is built from the app's native lib dir, and the model is loaded at
     * construction with 4 threads.
     */
    private val libraryPath = IO.ensureTrailingSeparator(VenusLibraryPath.getNativeLibDir()) + DYNAMIC_LIB_NAME
    private val aiStyleApi = AiStyleApi(libraryPath, modelPath, NUM_THREAD)

    private val paint = Paint()

    fun applyStyle(imagePath: String): Bitmap? {
        paint.isFilterBitmap = true
        // A path containing "608_800" selects a 608x800 input; any other path selects 800x608.
        val modelInputSize = if (modelPath.contains("608_800")) IntSize(608, 800) else IntSize(800, 608)
        val sourceBitmap = ImageUtils2.decodeSampledBitmap(imagePath, 1920) ?: return null
        val sourceImageSize = IntSize(sourceBitmap.width, sourceBitmap.height)

        val (sizedBitmap, resizedImageSize) = fitToModelInput(sourceBitmap, modelInputSize, sourceImageSize)
        sourceBitmap.recycle()

        // This index must go back through swapAndRelease, which the finally block guarantees on
        // both success and failure.
        val rgbaBufferIndex = ImageBufferBridge.attachRgbaAndSwap(sizedBitmap)
        var resultBitmap: Bitmap? = null
        var resizedBitmap: Bitmap? = null
        try {
            // The buffer holds 4 bytes per pixel for the model input: 800 x 608 x 4 = 1,945,600
            // bytes.
            val outputBuffer = ByteBuffer.allocateDirect(modelInputSize.widthValue * modelInputSize.heightValue * 4)
            aiStyleApi.process(CImageBuffer.nativePointerOf(rgbaBufferIndex), outputBuffer)

            resizedBitmap = Bitmap.createBitmap(sizedBitmap)
            resizedBitmap.copyPixelsFromBuffer(outputBuffer)
            sizedBitmap.recycle()
            (outputBuffer as Buffer).clear()

            // resize to original size
            resultBitmap = resizeBitmap(resizedBitmap, sourceImageSize, resizedImageSize)
        } catch (e: Exception) {
            Log.error("AIStyleModel", e.message)
        } finally {
            resizedBitmap?.recycle()
            ImageBufferBridge.swapAndRelease(rgbaBufferIndex)
        }
        return resultBitmap
    }

    fun release() {
        aiStyleApi.release()
    }

    /**
     * Only the resizedImageSize corner holds image content, so just that rect is scaled up to the
     * full source size. For example, 800x600 becomes 1600x1200.
     */
    private fun resizeBitmap(sourceBitmap: Bitmap, sourceImageSize: IntSize, resizedImageSize: IntSize): Bitmap {
        val output = Bitmap.createBitmap(sourceImageSize.widthValue, sourceImageSize.heightValue, Bitmap.Config.ARGB_8888)
        val srcRect = android.graphics.Rect(0, 0, sourceImageSize.widthValue, sourceImageSize.heightValue)
        val resizedRect = android.graphics.Rect(0, 0, resizedImageSize.widthValue, resizedImageSize.heightValue)
        Canvas(output).drawBitmap(sourceBitmap, resizedRect, srcRect, paint)
        return output
    }

    private fun fitToModelInput(bitmap: Bitmap, modelInputSize: IntSize, sourceImageSize: IntSize): Pair<Bitmap, IntSize> {
        // Takes the smaller of the two axis ratios, capped at 1. For a 1600x1200 source and an
        // 800x608 input: min(0.5, 0.507, 1) = 0.5, giving 800x600.
        val scale = (modelInputSize.widthValue / sourceImageSize.widthValue.toFloat())
            .coerceAtMost(modelInputSize.heightValue / sourceImageSize.heightValue.toFloat())
            .coerceAtMost(1f) // no upscaling
        val resizedImageSize = IntSize((sourceImageSize.widthValue * scale).toInt(), (sourceImageSize.heightValue * scale).toInt())
        // CLAMP fills the area beyond the scaled image with repeated edge pixels; for the 800x600
        // example these are the last 8 rows.
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(Matrix().apply { setScale(scale, scale) })
        paint.shader = shader

        val resultBitmap = Bitmap.createBitmap(modelInputSize.widthValue, modelInputSize.heightValue, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        val destinationRect = android.graphics.Rect(0, 0, modelInputSize.widthValue, modelInputSize.heightValue)
        canvas.drawRect(destinationRect, paint)
        // The shader is cleared so that resizeBitmap draws with a plain filtered paint.
        paint.shader = null
        return Pair(resultBitmap, resizedImageSize)
    }
}
