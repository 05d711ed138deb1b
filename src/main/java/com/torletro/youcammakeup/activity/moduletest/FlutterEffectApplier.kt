/*
 * Base for the AI test effects that run in a headless Flutter engine. applyEffect exports image
 * buffer -7 to a temporary JPEG. On the main thread it then creates an engine, lets the subclass
 * register its host handler, runs the subclass's Dart entrypoint and asks it to process the image.
 * The completion path loads the returned image on a worker thread and writes it into buffer -7 on
 * the main thread. It then destroys the engine, clears the handler fields and counts down the
 * latch applyEffect waits on, so each run owns its own engine.
 */
package com.torletro.youcammakeup.activity.moduletest

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torletro.youcammakeup.flutter.AiClothingHostApi
import com.torletro.youcammakeup.flutter.AiEnhanceHostApi
import com.torletro.youcammakeup.flutter.AiRemovalHostApi
import com.torletro.youcammakeup.flutter.ExpansionHostApi
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.pf.common.utility.ImageUtils2
import com.pf.common.utility.Log
import app.channel.BinaryMessenger
import io.flutter.embedding.engine.FlutterEngine
import app.context.PfCommon
import io.flutter.embedding.engine.dart.DartExecutor
import com.pf.common.utility.StringUtils
import io.flutter.FlutterInjector
import java.io.File
import java.util.concurrent.CountDownLatch

abstract class FlutterEffectApplier(protected val effect: EffectApplier.TestEffect) {

    /**
     * Set on the main thread in runFlutterEffect and cleared by releaseEngine.
     */
    private var flutterEngine: FlutterEngine? = null

    /**
     * Slots that subclasses fill in registerHandler. Each subclass uses one of them, and
     * releaseEngine clears all four.
     */
    var secondaryHandler: AiEnhanceHostApi? = null
    var tertiaryHandler: ExpansionHostApi? = null
    var quaternaryHandler: AiRemovalHostApi? = null
    var primaryHandler: AiClothingHostApi? = null
    /**
     * Name of the Dart function in main.dart that the engine runs as its entrypoint.
     */
    protected abstract val mainEntryName: String
    protected abstract val applierName: String

    /**
     * Must be called off the main thread, because the engine work is posted there and this method
     * blocks until it finishes.
     */
    fun applyEffect() {
        val latch = CountDownLatch(1)

        val imagePath = exportSourceBuffer()
        // A missing buffer or an empty path fails here, before any engine is created.
        if (imagePath == null || StringUtils.isEmpty(imagePath)) {
            throw IllegalStateException("$applierName: sourceBuffer is null")
        }

        PfCommon.runOnMainThread {
            runFlutterEffect(this, imagePath, latch)
        }

        // Waits with no timeout until one of the finishing paths counts down.
        latch.await()
        // The exported source JPEG is removed after the run, whatever the outcome.
        File(imagePath).delete()
    }

    /**
     * Destroys the engine and drops all handler references. Each finishing path calls it on the
     * main thread just before the latch is counted down.
     */
    private fun releaseEngine() {
        flutterEngine?.destroy()
        flutterEngine = null

        // Nulling out all handlers
        secondaryHandler = null
        tertiaryHandler = null
        quaternaryHandler = null
        primaryHandler = null
    }

    protected abstract fun runFlutterProcess(
        binaryMessenger: BinaryMessenger,
        imagePath: String,
        completion: (String?) -> Unit,
    )

    protected abstract fun registerHandler(binaryMessenger: BinaryMessenger)

    // Saves the source image buffer as a temporary JPEG for the Flutter side
    private fun exportSourceBuffer(): String? {
        // Returns null when buffer -7 is absent, and applyEffect turns that into an exception.
        val sourceBuffer = ViewEngine.getInstance().getImageBuffer(-7L) ?: return null
        val tempPath = Exporter.createTempFilePath(".jpg")
        ImageUtils2.saveBitmap(sourceBuffer.toBitmap(), Bitmap.CompressFormat.JPEG, tempPath)
        return tempPath
    }

    private companion object {
        /**
         * Main-thread setup. The handler is registered before the entrypoint runs, so host calls
         * from Dart can be answered from the start.
         */
        fun runFlutterEffect(
            applier: FlutterEffectApplier,
            imagePath: String,
            latch: CountDownLatch,
        ) {
            val engine = FlutterEngine(PfCommon.getApplicationContext())
            applier.flutterEngine = engine

            val binaryMessenger = engine.dartExecutor.binaryMessenger

            applier.registerHandler(binaryMessenger)

            val loader = FlutterInjector.instance().flutterLoader()
            val channelConfig = DartExecutor.DartEntrypoint(
                loader.findAppBundlePath(),
                "package:pf_flutter_common/main.dart",
                applier.mainEntryName,
            )

            applier.flutterEngine!!.dartExecutor.executeDartEntrypoint(channelConfig)

            val processBinaryMessenger = applier.flutterEngine!!.dartExecutor.binaryMessenger

            // Each branch that follows ends by releasing the engine and counting down, so
            // applyEffect wakes once Flutter reports back.
            applier.runFlutterProcess(processBinaryMessenger, imagePath) { enhancedImagePath ->
                onEnhancedImage(applier, latch, enhancedImagePath)
            }
        }

        /**
         * A null path means no result: the engine is released and buffer -7 stays unchanged.
         * Otherwise decoding moves to a new thread, keeping file I/O off the main thread.
         */
        fun onEnhancedImage(
            applier: FlutterEffectApplier,
            latch: CountDownLatch,
            enhancedImagePath: String?,
        ) {
            if (enhancedImagePath != null) {
                Log.debug(applier.applierName, "Enhanced image path: $enhancedImagePath")
                Thread { loadResultImage(enhancedImagePath, applier, latch) }.start()
            } else {
                applier.releaseEngine()
                latch.countDown()
            }
        }

        /**
         * Runs on the worker thread. Each outcome posts its finishing step back to the main
         * thread, where the engine is released.
         */
        fun loadResultImage(
            enhancedImagePath: String,
            applier: FlutterEffectApplier,
            latch: CountDownLatch,
        ) {
            val enhancedFile = File(enhancedImagePath)
            if (enhancedFile.exists()) {
                val bitmap = BitmapFactory.decodeFile(enhancedFile.absolutePath)
                if (bitmap == null) {
                    PfCommon.runOnMainThread { finishWithoutResult(applier, latch) }
                    return
                }
                val buffer = ImageBufferWrapper()
                buffer.initFromBitmap(bitmap)
                PfCommon.runOnMainThread {
                    applyResultBuffer(buffer, bitmap, applier, latch)
                }
                // The result file is deleted once its pixels have been copied into the buffer
                // wrapper.
                enhancedFile.delete()
            } else {
                PfCommon.runOnMainThread { finishWithoutResult(applier, latch) }
            }
        }

        /**
         * Writes the result into buffer -7 and frees the local bitmap and wrapper. It then tears
         * down the engine before waking applyEffect.
         */
        fun applyResultBuffer(
            buffer: ImageBufferWrapper,
            bitmap: Bitmap,
            applier: FlutterEffectApplier,
            latch: CountDownLatch,
        ) {
            ViewEngine.getInstance().setImageBuffer(-7L, buffer)
            bitmap.recycle()
            buffer.release()
            applier.releaseEngine()
            latch.countDown()
        }

        /**
         * Used when the result file is missing or cannot be decoded; the source buffer is left as
         * it was.
         */
        fun finishWithoutResult(
            applier: FlutterEffectApplier,
            latch: CountDownLatch,
        ) {
            applier.releaseEngine()
            latch.countDown()
        }
    }
}
