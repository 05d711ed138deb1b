/*
 * Bridges the photoEditCopilot Flutter method channel to native work. onMethodCall dispatches
 * texture creation and disposal, JPEG export of the current preview bitmap, and audio conversion,
 * while sendPecResult and cancel push events back to Dart. previewBitmap and activeTextureId are
 * shared between renderToTexture and the call handlers, so a bitmap rendered before any texture
 * exists is kept and drawn as soon as newTexture registers one. Calls from Dart reach an instance
 * only after getOrCreate installs it on the channel, and release detaches it again.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Surface
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Flutter ↔ native bridge for the photo-edit copilot.
 *
 * Handles:
 *  - Preview textures (create, dispose, render the preview bitmap).
 *  - Saving the preview photo as JPEG.
 *  - Audio format conversion (record → AAC).
 *
 * Outbound events are posted to the main thread.
 *
 * The singleton is tied to the [FlutterEngine] reference, so a different engine gets its own
 * instance.
 */
class PhotoEditCopilotHandler private constructor(private val engine: FlutterEngine) : MethodChannel.MethodCallHandler {
    /**
     * Used to return to the main looper from the audio conversion thread and from event helpers
     * called on any thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val channel = MethodChannel(engine.dartExecutor.binaryMessenger, "photoEditCopilot")
    private val textureRegistry: TextureRegistry = engine.renderer
    /**
     * Maps each texture id to its registry entry so disposeTexture can release it. An entry stays
     * registered until it is released by id.
     */
    private val textureEntries = HashMap<Long, TextureRegistry.SurfaceTextureEntry>()

    /**
     * Only the texture most recently returned by newTexture receives renders. The value becomes
     * null once that texture is disposed.
     */
    @Volatile
    private var activeTextureId: Long? = null

    /**
     * Holds the last bitmap passed to renderToTexture. newTexture draws it and updatePreviewPhoto
     * exports it.
     */
    @Volatile
    private var previewBitmap: Bitmap? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "newTexture" -> {
                // The new texture becomes the render target at once, and its id is returned to
                // Dart.
                val entry = textureRegistry.createSurfaceTexture()
                val textureId = entry.id()
                textureEntries[textureId] = entry
                activeTextureId = textureId
                // 已有照片则立即渲染
                previewBitmap?.let { renderToTexture(it) }
                result.success(textureId)
            }

            "disposeTexture" -> {
                val args = call.arguments as? Map<*, *>
                // Dart ints can arrive as Integer or Long, so Number covers both and the value is
                // widened to Long to match the map keys.
                val textureId = (args?.get("textureId") as? Number)?.toLong()
                if (textureId == null) {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Invalid arguments for disposeTexture",
                        null
                    )
                    return
                }
                // An unknown id is ignored. Disposing the active texture means later renders only
                // store the bitmap.
                releaseTexture(textureId)
                result.success(null)
            }

            "updatePreviewPhoto" -> {
                val args = call.arguments as? Map<*, *>
                val path = args?.get("path") as? String
                if (path.isNullOrBlank()) {
                    result.error("TEXTURE_ERROR", "Invalid arguments", null)
                    return
                }
                val bitmap = previewBitmap
                if (bitmap == null) {
                    result.error("TEXTURE_ERROR", "No texture to capture", null)
                    return
                }
                val outputFile = File(path)
                // The file is always written beside the given path with a .jpg extension, so
                // /x/a.png becomes /x/a.jpg, and Dart receives that adjusted path.
                val dstPath = File(outputFile.absoluteFile.parentFile, outputFile.nameWithoutExtension + ".jpg").absolutePath
                try {
                    // Saved at quality 85. Any exception while opening or writing the file is
                    // reported as FILE_ERROR.
                    FileOutputStream(File(dstPath)).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
                    }
                } catch (e: Throwable) {
                    result.error("FILE_ERROR", "Failed to save image", null)
                    return
                }
                result.success(dstPath)
            }

            "convertAudioToAac" -> {
                val args = call.arguments as? Map<*, *>
                val inputPath = args?.get("inputPath") as? String
                val outputPath = args?.get("outputPath") as? String
                if (inputPath.isNullOrBlank() || outputPath.isNullOrBlank()) {
                    result.error(
                        "INVALID_ARGUMENTS",
                        "Invalid arguments for convertAudioToAac",
                        null
                    )
                    return
                }
                // Run conversion on a background thread to avoid blocking the main thread.
                thread {
                    try {
                        AacConverter.convert(inputPath, outputPath)
                        mainHandler.post { result.success(outputPath) }
                    } catch (e: Throwable) {
                        mainHandler.post {
                            result.error("AUDIO_CONVERSION_FAILED", e.message, null)
                        }
                    }
                }
            }
            else -> result.notImplemented();
        }
    }

    /** 释放指定纹理 */
    fun releaseTexture(textureId: Long) {
        // The entry is removed before it is released, so a second dispose with the same id does
        // nothing.
        textureEntries.remove(textureId)?.release()
        if (activeTextureId == textureId) {
            activeTextureId = null
        }
    }

    // ── Event helpers ─────────────────────────────────────────────────────────

    fun cancel() {
        // Posting lets callers on any thread fire the event, since invokeMethod has to run on the
        // main thread.
        mainHandler.post {
            channel.invokeMethod("onSkinCarePecCancel", null);
        }

    }

    /**
     * The payload is sent through the standard codec, so its values must be types that codec can
     * encode.
     */
    fun sendPecResult(payload: Map<String, Any?>) {
        mainHandler.post {
            channel.invokeMethod("onSkinCarePecResult", payload);
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    fun renderToTexture(bitmap: Bitmap) {
        // With no active or registered texture, the bitmap is still stored, so a later
        // newTexture can show it.
        previewBitmap = bitmap
        val textureId = activeTextureId ?: return
        val entry = textureEntries[textureId] ?: return
        val surfaceTexture = entry.surfaceTexture()
        // Sizing the buffer to the bitmap makes the canvas-sized destination rect match it, so a
        // 1080x1440 bitmap fills a 1080x1440 buffer without scaling.
        surfaceTexture.setDefaultBufferSize(bitmap.width, bitmap.height)
        // A new Surface is made for each render and released in the finally, while the
        // SurfaceTexture stays owned by the registry entry.
        val surface = Surface(surfaceTexture)
        try {
            val canvas = surface.lockCanvas(null)
            try {
                canvas.drawBitmap(
                    bitmap,
                    null,
                    Rect(0, 0, canvas.width, canvas.height),
                    null
                )
            } finally {
                // The canvas is unlocked and posted even when drawing throws, so the lock is never
                // left held.
                surface.unlockCanvasAndPost(canvas)
            }
        } finally {
            surface.release()
        }
    }

    // ── Singleton ─────────────────────────────────────────────────────────────

    companion object {
        @Volatile
        private var instance: PhotoEditCopilotHandler? = null

        /**
         * Returns null until getOrCreate has run, or after release has cleared the instance for
         * its bound engine.
         */
        fun getInstance(): PhotoEditCopilotHandler? = instance

        /**
         * 获取或创建指定 FlutterEngine 对应的 [PhotoEditCopilotHandler] 单例。
         *
         * 若已有实例绑定到相同的 [engine]，则直接返回；
         * 若 [engine] 不同，则为新 [engine] 创建新实例并替换当前单例。
         */
        @JvmStatic
        fun getOrCreate(engine: FlutterEngine): PhotoEditCopilotHandler {
            // The lock makes check-and-replace atomic, so concurrent callers with the same engine
            // get one instance.
            synchronized(this) {
                var handler = instance
                if (handler == null || handler.engine != engine) {
                    handler = PhotoEditCopilotHandler(engine).also {
                        // The constructor is private, so this is the only place a handler is
                        // attached to its channel.
                        it.channel.setMethodCallHandler(it)
                        instance = it
                    }
                }
                return handler
            }
        }

        /**
         * 解除 [engine] 上 photoEditCopilot 通道的处理器；
         * 若单例绑定的是该 [engine]，则清除单例。
         * 绑定到其他 engine 的单例不受影响。
         */
        @JvmStatic
        fun release(engine: FlutterEngine) {
            synchronized(this) {
                // A new MethodChannel with the same name and messenger addresses the same channel,
                // so clearing its handler detaches whichever handler was installed. Any failure
                // here is ignored.
                runCatching {
                    MethodChannel(engine.dartExecutor.binaryMessenger, "photoEditCopilot")
                        .setMethodCallHandler(null)
                }
                val handler = instance
                if (handler != null && handler.engine == engine) {
                    instance = null
                }
            }
        }
    }
}
