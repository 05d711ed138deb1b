/*
 * Handles Flutter method-channel calls for image conversion and object removal: onAttachedToEngine
 * registers the channel, and onMethodCall routes each method name to a handler that replies
 * through Result. Arguments arrive as a list whose first entry is image bytes. Most handlers
 * decode, process and encode synchronously on the calling thread. convertToRGBImage and
 * applyObjectRemoval instead do their work on the RxJava io scheduler and reply on the main
 * thread. Object removal reports progress 10, 20, 30, 40, 90 and 100 back over the same channel,
 * and the shared cancelled flag is set by cancel, checked by removeObject between stages and reset
 * when a run starts or finishes.
 */
package image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.utility.objectRemovalService.CLIOFxHolder
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.ByteArrayOutputStream
import java.io.File
import io.reactivex.Single
import app.context.PfCommon
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ObjectRemovalPlugin : FlutterPlugin, MethodCallHandler {
    var context: Context? = null
    /**
     * Null before attach and after detach, so every progress call made through it with ?. then
     * does nothing.
     */
    private var channel: MethodChannel? = null
    /**
     * Written by cancel and applyObjectRemoval on the main thread and read by removeObject on an
     * io thread.
     */
    private var cancelled = false

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.debug("ObjectRemovalServicePlugin", "onAttachedToEngine")
        this.context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "plugins.ymk/objectRemovalService")
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.debug("ObjectRemovalServicePlugin", "onDetachedFromEngine")
        context = null
        channel?.setMethodCallHandler(null)
        channel = null
    }

    @SuppressLint("CheckResult")
    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.debug("ObjectRemovalServicePlugin", call.method.toString())
        when (call.method) {

            "convertToRGBImage" -> {
                // Only the first list entry is used. A missing or non-byte entry throws here and
                // is not caught, so the call fails instead of replying.
                val arguments = call.arguments as List<*>
                val inputBytes = arguments[0] as ByteArray
                val options = BitmapFactory.Options().apply {
                    inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB)
                }
                val outputStream =  ByteArrayOutputStream()
                // If the bytes cannot be decoded, decodeToJpeg returns an empty array, which is
                // replied as a success. Exceptions inside the callable become an error reply with
                // code "error".
                Single.fromCallable { decodeToJpeg(inputBytes,options, outputStream) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(outputStream::close)
                    .subscribe({ replyBytes(result, it) }, { result.error("error", it.message, null) })
            }

            "applyObjectRemoval" -> applyObjectRemoval(call, result)

            "getVisibleMask" -> computeVisibleMask(call, result)

            "getMaskRatio" -> computeMaskRatio(call, result)

            "convertServerSodJpgToPng" -> convertToPng(call, result)

            "getBWMask" -> handleGetBWMask(call, result)

            "cancel" -> cancel(result)

            else -> result.notImplemented()

        }

    }

    companion object PluginCompanion {
        /**
         * Writes into the caller's stream, so the caller owns closing it. When decoding returns
         * null nothing is compressed and the result is an empty array.
         */
        private fun decodeToJpeg(inputBytes: ByteArray, options: BitmapFactory.Options, outputStream: ByteArrayOutputStream): ByteArray {
            val bitmap = BitmapTools.Utils.decodeOriented(inputBytes, options)
            bitmap?.compress(Bitmap.CompressFormat.JPEG,90, outputStream)
            return  outputStream.toByteArray()
        }
        private fun replyBytes(result: Result, bytes: ByteArray?) = result.success(bytes)
        /**
         * Cancellation is checked only between stages, so a running inpaint call is not
         * interrupted. Buffers and bitmaps are released in the finally block, also on cancel. Progress updates
         * are posted to the main thread because the channel is used from there.
         */
        private fun removeObject(inputBytes: ByteArray, maskBytes: ByteArray, plugin: ObjectRemovalPlugin, modelPath: String): ByteArray? {
            // Default options decode to ARGB_8888. EXIF rotation is applied here so that the mask
            // is scaled to the upright size.
            val srcBitmap = BitmapTools.Utils.decodeOriented(inputBytes, BitmapFactory.Options())!!
            val maskBitmapOrig = BitmapFactory.decodeByteArray(maskBytes, 0, maskBytes.size)
            // The mask is scaled to the size of the source image.
            val maskBitmap =
                Bitmap.createScaledBitmap(
                    maskBitmapOrig,
                    srcBitmap.width,
                    srcBitmap.height,
                    true
                )

            val maskWrapper = ImageBufferWrapper(maskBitmap)
            // The inpaint mask target is ARGB_4444, sized from the wrapper rather than from
            // maskBitmap.
            val maskOutBitmap: Bitmap =
                Bitmaps.createBitmap(
                    maskWrapper.width.toInt(), maskWrapper.height.toInt(),
                    Bitmap.Config.ARGB_4444
                )
            var resultBitmap: Bitmap? = null
            try {
                // A cancelled run returns null, and finishSuccess passes that to Dart as a null
                // success without sending progress 100.
                if (plugin.cancelled) return null
                PfCommon.runOnMainThread{ sendProgress20(plugin) }
                maskWrapper.imageBuffer.convertToMask(
                    1f,
                    false,
                    false,
                    false
                )
                if (plugin.cancelled) return null
                PfCommon.runOnMainThread{ sendProgress30(plugin) }
                maskWrapper.copyToBitmap(maskOutBitmap)
                if (plugin.cancelled) return null
                PfCommon.runOnMainThread{ sendProgress40(plugin) }
                resultBitmap = CLIOFxHolder.getFx().inpaint(modelPath, srcBitmap, maskOutBitmap)
                if (plugin.cancelled) return null
                PfCommon.runOnMainThread{ sendProgress90(plugin) }
                val result = ByteArrayOutputStream()
                // The JPEG must be encoded before the finally block recycles resultBitmap.
                resultBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, result)

                return result.toByteArray()
            } finally {
                maskWrapper.release()
                srcBitmap.recycle()
                maskBitmap.recycle()
                maskOutBitmap.recycle()
                resultBitmap?.recycle()
            }
        }

        private fun sendProgress20(plugin: ObjectRemovalPlugin) {
            plugin.channel?.invokeMethod("progress", 20)
        }

        private fun sendProgress30(plugin: ObjectRemovalPlugin) {
            plugin.channel?.invokeMethod("progress", 30)
        }

        private fun sendProgress40(plugin: ObjectRemovalPlugin) {
            plugin.channel?.invokeMethod("progress", 40)
        }

        private fun sendProgress90(plugin: ObjectRemovalPlugin) {
            plugin.channel?.invokeMethod("progress", 90)
        }

        /**
         * Sends progress 100 only for runs that were not cancelled. Clearing the flag afterwards
         * lets the next run start fresh even if cancel arrived late.
         */
        private fun finishSuccess(plugin: ObjectRemovalPlugin, result: Result, bytes: ByteArray?) {
            if (!plugin.cancelled) {
                plugin.channel?.invokeMethod("progress", 100) // complete
            }
            plugin.cancelled = false
            result.success(bytes)
        }

        /**
         * Errors from the removal pipeline are replied as a null success, the same reply Dart gets
         * for invalid input or cancellation, and no progress 100 is sent.
         */
        private fun finishError(plugin: ObjectRemovalPlugin, result: Result, error: Throwable) {
            plugin.cancelled = false
            result.success(null)
        }
    }


    /**
     * Builds a binary opacity mask in which each pixel becomes opaque white or fully transparent.
     */
    private fun extractMask(src: Bitmap): Bitmap {
        val width = src.width
        val height = src.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        for (index in pixels.indices) {
            val color = pixels[index]
            val alpha = color ushr 24 and 0xFF
            val r = color ushr 16 and 0xFF
            val g = color ushr 8 and 0xFF
            val b = color and 0xFF

            // Alpha must exceed 77 of 255, roughly 30 percent. For example 0x80FF0000 has alpha
            // 128 and red 255, so it becomes white.
            val isAlphaHigh = alpha > 77
            // Channels are masked to 0..255, so this holds only for pure black. 0xFF000000 becomes
            // transparent despite full alpha.
            val isRgbDark = r <= 0 && g <= 0 && b <= 0
            pixels[index] = if (isAlphaHigh && !isRgbDark) 0xFFFFFFFF.toInt() else 0x00000000
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height)
        return output
    }

    private fun computeVisibleMask(call: MethodCall, result: Result) {
        val arguments = call.arguments<List<*>>()!!
        arguments[0] as? ByteArray ?: run {
            result.success(null)
            return
        }
        val inputBytes = arguments[0] as ByteArray
        Log.debug(
            "ObjectRemovalServicePlugin",
            "[crashDebug][getVisibleMask] inputBytes=${inputBytes.size}"
        )
        val inputBitmap =
            BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.size) ?: run {
                Log.warn("ObjectRemovalServicePlugin", "[crashDebug][getVisibleMask] decode failed")
                result.success(null)
                return
            }
        Log.debug(
            "ObjectRemovalServicePlugin",
            "[crashDebug][getVisibleMask] decoded=${inputBitmap.width}x${inputBitmap.height}"
        )
        // extractMask allocates a new bitmap, so both bitmaps are recycled below.
        val outputBitmap = extractMask(inputBitmap)
        val outputStream = ByteArrayOutputStream()
        // PNG keeps the transparent pixels that a JPEG would lose.
        outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val outputBytes = outputStream.toByteArray()
        Log.debug(
            "ObjectRemovalServicePlugin",
            "[crashDebug][getVisibleMask] output=${outputBitmap.width}x${outputBitmap.height}, outputBytes=${outputBytes.size}"
        )
        inputBitmap.recycle()
        if (outputBitmap !== inputBitmap) {
            outputBitmap.recycle()
        }
        result.success(outputBytes)
    }

    /**
     * Replies with the fraction of pixels that are not near-black, a value from 0 to 1.
     */
    private fun computeMaskRatio(call: MethodCall, result: Result) {
        val arguments = call.arguments<List<*>>()!!
        val inputBytes = arguments[0] as? ByteArray ?: run {
            result.success(null)
            return
        }
        val bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.size)
        val pixelCount = bitmap.width * bitmap.height
        val pixels = IntArray(pixelCount)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        bitmap.recycle()
        var whiteCount = 0
        for (pixel in pixels) {
            val r = pixel shr 16 and 0xFF
            val g = pixel shr 8 and 0xFF
            val b = pixel and 0xFF
            // A pixel counts once if any channel exceeds 5, whatever its alpha. For example, 2,500
            // such pixels in a 100x100 mask give 0.25.
            if (r > 5 || g > 5 || b > 5) whiteCount++
        }
        result.success(whiteCount.toDouble() / pixelCount)
    }

    /**
     * Same decode and copy path as encodeMask, with convertMaskFormat as the buffer step and
     * lossless PNG output, for which the quality value has no effect.
     */
    private fun convertToPng(call: MethodCall, result: Result) {
        encodeMask(
            call,
            result,
            Bitmap.CompressFormat.PNG,
            imageBufferConvert = { buffer: CImageBuffer ->
                buffer.convertMaskFormat()
            }
        )
    }

    /**
     * Decodes the bytes into an image buffer, applies the caller's conversion in place, and copies
     * the buffer into a new ARGB_8888 bitmap. The conversion must run before copyToBitmap for the
     * copy to hold the converted pixels. Only JPEG and PNG are encoded, and any other format
     * replies null.
     */
    private fun encodeMask(
        call: MethodCall,
        result: Result,
        outputFormat: Bitmap.CompressFormat,
        imageBufferConvert: (imageBuffer: CImageBuffer) -> Unit
    ) {
        val arguments = call.arguments<List<*>>()!!
        val imageBytes = arguments[0] as? ByteArray ?: run {
            Log.error("ObjectRemovalServicePlugin", "[getMask] Invalid image data!")
            result.success(null)
            return
        }
        val imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        val imageWrapper = ImageBufferWrapper(imageBitmap)
        val imageBuffer = imageWrapper.imageBuffer

        imageBufferConvert(imageBuffer)

        val maskBitmap: Bitmap =
            Bitmaps.createBitmap(
                imageWrapper.width.toInt(), imageWrapper.height.toInt(),
                Bitmap.Config.ARGB_8888
            )

        imageWrapper.copyToBitmap(maskBitmap)
        val byteArrayOutputStream = ByteArrayOutputStream()
        when (outputFormat) {
            Bitmap.CompressFormat.JPEG -> maskBitmap.compress(
                Bitmap.CompressFormat.JPEG,
                90,
                byteArrayOutputStream
            )

            Bitmap.CompressFormat.PNG -> maskBitmap.compress(
                Bitmap.CompressFormat.PNG,
                100,
                byteArrayOutputStream
            )

            else -> {
                Log.warn(
                    "ObjectRemovalServicePlugin",
                    "Unsupported output format $outputFormat!"
                )
                result.success(null)
                return
            }
        }
        imageBitmap.recycle()
        maskBitmap.recycle()
        imageWrapper.release()
        result.success(byteArrayOutputStream.toByteArray())
    }

    /**
     * Runs the same convertToMask step that removeObject applies to the user mask, and replies
     * with the result as JPEG bytes at quality 90.
     */
    private fun handleGetBWMask(call: MethodCall, result: Result) {
        val arguments = call.arguments<List<*>>()!!

        val imageBytes = arguments[0] as? ByteArray ?: run {
            result.success(null)
            return
        }
        val imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        val imageWrapper = ImageBufferWrapper(imageBitmap)

        // Get mask data
        val imageBuffer = imageWrapper.imageBuffer
        imageBuffer.convertToMask(1f, false, false, false)

        val maskBitmap = Bitmaps.createBitmap(imageWrapper.width.toInt(), imageWrapper.height.toInt(), Bitmap.Config.ARGB_8888)

        imageWrapper.copyToBitmap(maskBitmap)
        val byteArrayOutputStream = ByteArrayOutputStream()
        maskBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)

        imageBitmap.recycle()
        maskBitmap.recycle()
        imageWrapper.release()

        result.success(byteArrayOutputStream.toByteArray())

    }

    @SuppressLint("CheckResult")
    private fun applyObjectRemoval(call: MethodCall, result: Result) {
        // Clears any cancel left over from an earlier run before this run starts.
        cancelled = false
        val inputBytes: ByteArray?
        val maskBytes: ByteArray?
        val modelFilePath: String?
        try {
            // The first progress update is sent before the arguments are read, so Dart sees 10
            // even when parsing then fails.
            channel?.invokeMethod("progress", 10) // start process, first update
            val arguments = call.arguments<List<*>>()!!
            inputBytes = arguments[0] as? ByteArray
            maskBytes = arguments[1] as? ByteArray
            modelFilePath = arguments[2] as? String

        } catch (e: Throwable) {
            cancelled = false
            result.error("error", e.message, e)
            return
        }

        try {
            if (inputBytes == null || maskBytes == null) {
                Log.warn(
                    "ObjectRemovalServicePlugin",
                    "Invalid image data!"
                )
                result.success(null)
                channel?.invokeMethod("progress", 100) // complete
                return
            }

            // A null model path throws here, and the outer catch turns that into an error reply
            // with code "error".
            if (!File(modelFilePath!!).exists()) {
                Log.warn(
                    "ObjectRemovalServicePlugin",
                    "Invalid model file path: $modelFilePath"
                )
                result.success(null)
                channel?.invokeMethod("progress", 100) // complete
                return
            }

            val onSuccess: (ByteArray?) -> Unit = { value ->
                finishSuccess(this, result, value)
            }
            val onError: (Throwable) -> Unit = { error ->
                finishError(this, result, error)
            }
            // removeObject runs on an io thread, and finishSuccess or finishError then replies on
            // the main thread.
            Single.fromCallable { removeObject(inputBytes, maskBytes, this, modelFilePath) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
        } catch (e: Throwable) {
            cancelled = false
            result.error("error", e.message, e)
        }
    }

    /**
     * Only raises the flag and replies at once. A running inpaint step still finishes, and the
     * pending removal call later gets null.
     */
    private fun cancel(result: Result) {
       cancelled = true
        result.success(null)
    }
}
