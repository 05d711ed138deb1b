/*
 * Connects a Flutter method channel to native video players, each keyed by the id of a Flutter
 * surface texture. onAttachedToEngine registers the channel. onMethodCall runs every method except
 * getTextureId and clear on a single-thread coroutine dispatcher, and dispatchMethod then routes
 * each call by name, with replies posted back through the main-thread scope. getTextureId has to
 * run first, because it creates the surface texture, the progress EventChannel and the
 * PfVideoPlayer that initAsset, play, seek, export and the other methods look up in players.
 * Progress events are wired to a player in onListen and onCancel, activity lifecycle events pause
 * and resume playback, and onDetachedFromEngine releases everything.
 */
package com.example.pf_flutter_video_player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.example.pf_flutter_video_player.exporter.ExportVideoDecoderResourceExhaustedException
import com.example.pf_flutter_video_player.exporter.ExportVideoInitException
import com.example.pf_flutter_video_player.player.PfVideoPlayer
import com.example.pf_flutter_video_player.player.VideoDecoderInitException
import com.example.pf_flutter_video_player.player.VideoDecoderResourceExhaustedException
import com.pf.common.utility.Log
import app.context.PfCommon
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.MediaUtils
import threading.NamedThreadFactory

class PfVideoPlayerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware {
    private var channel: MethodChannel? = null
    private var messenger: BinaryMessenger? = null
    private var textureRegistry: TextureRegistry? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null


    /**
     * Holds entries for both main and compare textures, while eventChannels and players only get
     * entries for main texture ids created in getTextureId.
     */
    var surfaceTextures: MutableMap<Int, TextureRegistry.SurfaceTextureEntry> = LinkedHashMap()
    var eventChannels: MutableMap<Int, EventChannel> = LinkedHashMap()
    /**
     * Read and written on the executorDispatcher thread by dispatched methods and on the main
     * thread by the lifecycle observer and the stream handlers; the other two maps are plain
     * LinkedHashMaps.
     */
    var players: MutableMap<Int, PfVideoPlayer> = ConcurrentHashMap()

    /**
     * Used only by getThumb to generate thumbnails in parallel, sized to the CPU count, and shut
     * down in onDetachedFromEngine.
     */
    private val executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    // methods that run on the calling thread instead of the plugin executor
    private val directMethods = setOf("getTextureId", "clear")

    companion object {
        private const val TAG = "PfVideoPlayerPlugin"

        // Runs on the main thread; the SupervisorJob keeps one failed reply coroutine from
        // cancelling the others launched on this scope.
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        // Assigned in onAttachedToEngine; being lateinit in the companion, it is shared by all
        // plugin instances and throws if read before the first attach.
        lateinit var context: Context
            private set

        // One thread at most, whose idle core thread exits after 30 seconds; as a dispatcher it
        // runs the non-direct method calls one at a time, so a long initAsset or export holds back
        // later calls such as play or pause.
        val executorDispatcher = ScheduledThreadPoolExecutor(1, NamedThreadFactory.named("PfVideoPlayerPlugin_Executor")).apply {
            setKeepAliveTime(30L, TimeUnit.SECONDS)
            maximumPoolSize = 1
            allowCoreThreadTimeOut(true)
        }.asCoroutineDispatcher()
    }

    /**
     * Reports a getThumb failure that happened before the background task ran, using the
     * exception's class name as the error code.
     */
    open fun postThumbError(result: MethodChannel.Result, e: Exception) {
        result.error(e.javaClass.canonicalName, e.localizedMessage, null)
    }

    /**
     * The messenger is stored before the channel is built because the channel is created on it;
     * the binding is kept for asset lookups in resolvePath and for needTranscode.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        messenger = flutterPluginBinding.getBinaryMessenger()
        context = flutterPluginBinding.getApplicationContext()
        channel = MethodChannel(messenger!!, "pf_flutter_video_player")
        channel!!.setMethodCallHandler(this)
        textureRegistry = flutterPluginBinding.getTextureRegistry()
        this.flutterPluginBinding = flutterPluginBinding
    }

    /**
     * The "detail" argument is passed through as the location flag, and whatever MediaUtils
     * returns is sent back unchanged.
     */
    fun getVideoInfoByPath(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        val showLocation = call.argument<Boolean?>("detail")
        result.success(MediaUtils.getVideoMetadata(context, path, showLocation))
    }


    /**
     * Expects getTextureId to have created the player and the textures first. sourceType and
     * source are parallel lists, of which only the first two entries are used. Exceptions thrown
     * before the try block, such as missing arguments or a missing player, propagate up to
     * onMethodCall, which answers them through replyError.
     */
    fun initAsset(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<*, *> = Map::class.java.cast(call.arguments)
        val textureId = arguments["textureId"] as? Int
            ?: throw IllegalStateException("textureId can't not be null")
        val compareTextureId = arguments["compareTextureId"] as? Int
            ?: throw IllegalStateException("compareTextureId can't not be null")
        val sourceTypes = arguments["sourceType"] as? List<*>
            ?: throw IllegalStateException("sourceType can't not be null")
        val sources = arguments["source"] as? List<*>
            ?: throw IllegalStateException("source can't not be null")
        val videoPlayer = players[textureId] ?: throw IllegalStateException("player is null for $textureId")
        val isOptimize = arguments["speed"] is Double
        // resolvePath returns null for an unknown source type or a detached binding, in which case
        // the srcKey1!! below throws outside the try block.
        val srcKey1 = resolvePath(sourceTypes[0].toString(), sources[0].toString())
        var srcKey2: String? = null
        if (sources.size > 1) {
            srcKey2 = resolvePath(sourceTypes[1].toString(), sources[1].toString())
        }
        val sourcePaths = mutableListOf(srcKey1!!)
        srcKey2?.let { sourcePaths.add(it) }
        try {
            // A compareTextureId of -1 means no second surface; any other id must already exist in
            // surfaceTextures, or the !! throws and is caught by the generic handler.
            videoPlayer.open(
                context,
                sourcePaths,
                surfaceTextures[textureId]!!.surfaceTexture(),
                if (compareTextureId == -1) null else surfaceTextures[compareTextureId]!!.surfaceTexture()
            )

            Log.debug(TAG, "info: ${videoPlayer.getVideoInfo()}")

            // Polls isReady with no pause until it turns true, so the dispatcher thread stays
            // occupied until the player is ready.
            while (!videoPlayer.isReady()) {
            }

            result.success(videoPlayer.getVideoInfo())
        } catch (e: VideoDecoderResourceExhaustedException) {
            Log.errorWithThrowable(TAG, "Failed to set up player: decoder resource exhausted", e)
            // toUInt makes negative codec codes print as unsigned hex, so -1 becomes "0xffffffff".
            result.error("video_decoder_resource_exhausted", e.message, mapOf(
                "reason" to "video_decoder_resource_exhausted",
                "codecErrorCode" to e.codecErrorCode,
                "codecErrorHex" to "0x" + e.codecErrorCode.toUInt().toString(16),
                "suggestion" to "The device may not support playback preview and export at the same time."
            ))
        } catch (e: VideoDecoderInitException) {
            Log.errorWithThrowable(TAG, "Failed to set up player: decoder init failed", e)
            result.error("video_decoder_init_failed", e.message, mapOf(
                "reason" to "video_decoder_init_failed"
            ))
        } catch (e: Exception) {
            // Any other failure is answered with the exception's class name as the error code and
            // its localized message.
            Log.debugWithThrowable(TAG, "Failed to set up player: ${e.message}", e)
            result.error(e.javaClass.canonicalName, e.localizedMessage, null)
        }
    }

    /**
     * Releases the event channels, the players, the thumbnail executor and the surface textures.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is removed first so that no new method calls arrive while the players and
        // textures are torn down.
        channel?.setMethodCallHandler(null)
        channel = null
        for ((_, stream) in eventChannels) {
            stream.setStreamHandler(null)
        }
        eventChannels.clear()
        // The players are released before the surface textures they were opened with.
        for ((_, player) in players) {
            player.release()
        }
        players.clear()
        // shutdown lets queued thumbnail tasks finish but rejects new ones.
        executor.shutdown()
        for ((_, value) in surfaceTextures) {
            value.release()
        }
        surfaceTextures.clear()
        textureRegistry = null
        flutterPluginBinding = null
    }

    /**
     * Joins the path with a template, so "Movies" and "a.mp4" become "Movies/a.mp4", and a null
     * part appears as the text "null".
     */
    open fun isVideoCodecSupported(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("id")
        val title = call.argument<String>("title")
        val relativePath = call.argument<String>("relativePath")
        result.success(MediaUtils.isVideoSupported(context, id, "$relativePath/$title"))
    }

    /**
     * Setting mute on an unknown texture id does nothing, but the call still replies true.
     */
    fun mute(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<*, *> = Map::class.java.cast(call.arguments)
        val textureId = arguments["textureId"] as? Int
            ?: throw IllegalStateException("textureId can't not be null")
        val isMuted = arguments["isMuted"] as? Boolean
            ?: throw IllegalStateException("isMuted can't be null")
        players[textureId]?.setMuted(isMuted)
        result.success(true)
    }

    /**
     * Replies true if any one of five checks asks for transcoding. Bad payloads are answered
     * through replyNeedTranscodeError instead of by throwing.
     */
    fun needTranscode(call: MethodCall, result: MethodChannel.Result) {
        val arguments = call.arguments as? Map<*, *>
        if (arguments == null) {
            replyNeedTranscodeError(result, "arguments must be a Map payload.")
            return
        }

        val videoPath = arguments["videoPath"] as? String
        if (videoPath == null) {
            replyNeedTranscodeError(result, "payload.videoPath can't be null.")
            return
        }

        val targetFps = (arguments["targetFps"] as? Number)?.toDouble()
        // If width or height is missing it becomes 0, and a zero in either value turns both
        // resolution checks off.
        val videoInfo = MediaUtils.getVideoMetadata(PfCommon.getContext(), videoPath, false, flutterPluginBinding)
        val videoWidth = ((videoInfo["width"] as? Number)?.toInt() ?: 0)
        val videoHeight = ((videoInfo["height"] as? Number)?.toInt() ?: 0)
        // The long and short sides are compared separately: for 1920x1080 with maxResolution 1280
        // the video is over the limit (1920 > 1280), and with minResolution 720 it is not under
        // the minimum (1080 ≥ 720).
        val maxValue = max(videoWidth, videoHeight)
        val minValue = min(videoWidth, videoHeight)
        val minFps = (arguments["minFps"] as? Number)?.toDouble()

        // resolution filtering
        val maxResolution = (arguments["maxResolution"] as? Number)?.toInt()
        val minResolution = (arguments["minResolution"] as? Number)?.toInt()
        val isResolutionOverMax =
            maxResolution != null && videoWidth != 0 && videoHeight != 0 && maxValue > maxResolution
        val isResolutionUnderMin =
            minResolution != null && videoWidth != 0 && videoHeight != 0 && minValue < minResolution

        // frame rate
        val videoFps = MediaUtils.getFrameRate(context, videoPath)
        // For example, a 60 fps video with targetFps 30 needs transcoding, and a 24 fps video with
        // minFps 30 does too.
        val needByFps = targetFps != null && videoFps != null && videoFps > targetFps
        val needByMinFps = minFps != null && videoFps != null && videoFps < minFps

        // Any path that does not end in .mp4, in any letter case, needs transcoding; this includes
        // a content URI without that suffix.
        val needByCodec = !videoPath.lowercase().endsWith(".mp4")
        result.success(needByCodec || needByFps || needByMinFps || isResolutionOverMax || isResolutionUnderMin)
    }

    /**
     * Unlike seek or mute, the argument here is a bare Int texture id rather than a map, and an
     * unknown id still replies true.
     */
    open fun pause(call: MethodCall, result: MethodChannel.Result) {
        val textureId =
            call.arguments as? Int ?: throw IllegalStateException("textureId can't not be null")
        players[textureId]?.pause()
        result.success(true)
    }

    open fun play(call: MethodCall, result: MethodChannel.Result) {
        val textureId =
            call.arguments as? Int ?: throw IllegalStateException("textureId can't not be null")
        players[textureId]?.play()
        result.success(true)
    }

    /**
     * Used by getThumb to send its reply from a pool thread through the main looper.
     */
    open fun runOnMainThread(runnable: Runnable) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(runnable)
    }

    open fun seek(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<*, *> = Map::class.java.cast(call.arguments)
        val textureId = arguments["textureId"] as? Int
            ?: throw IllegalStateException("textureId can't not be null")
        val milliseconds = arguments["milliseconds"] as? Number
            ?: throw IllegalStateException("milliseconds can't not be null")


        // Milliseconds are sent to seekTo as value * 1000. For example, 2500 ms becomes 2,500,000.
        // The player replies to result itself; if no player exists for the id, true is returned.
        val player = players[textureId]
        if (player == null) {
            result.success(true)
        } else {
            // toLong truncates fractional milliseconds before scaling, so 2500.7 becomes
            // 2,500,000.
            player.seekTo(milliseconds.toLong() * 1000, result)
        }
    }

    /**
     * Ignores its arguments and only acknowledges the call.
     */
    fun setLoop(call: MethodCall, result: MethodChannel.Result) {
        result.success(true)
    }

    /**
     * Every progress EventChannel shares this plugin as its handler, so the texture id passed by
     * the Dart side picks out which player stops sending events.
     */
    override fun onCancel(arguments: Any?) {
        val textureId = arguments as? Int

        if (textureId != null) {
            players[textureId]?.setProgressListener(null)
        } else {
            println("missing texture id to cancel events")
        }
    }

    /**
     * Hands the sink to the player for the given texture id; if there is no player for that id,
     * nothing happens.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        val textureId = arguments as? Int

        if (textureId != null) {
            players[textureId]?.setProgressListener(events)
        } else {
            println("missing texture id to listen events")
        }

    }

    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onDetachedFromActivity() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Records only the players this observer paused, so players the user paused stay paused on
        // resume.
        val pausedPlayer = LinkedHashMap<Int, PfVideoPlayer>()
        // The cast unwraps Flutter's lifecycle reference to get the androidx Lifecycle that
        // observers can be added to.
        val lifecycle = (binding.getLifecycle() as HiddenLifecycleReference).lifecycle
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    for ((_, player) in pausedPlayer) {
                        // Players recorded at ON_PAUSE are restarted unless already playing.
                        if (!player.isPlaying()) {
                            player.play()
                        }
                    }
                    // Cleared so that a later resume does not restart players recorded during an
                    // earlier pause.
                    pausedPlayer.clear()
                }

                Lifecycle.Event.ON_PAUSE -> {
                    // Iterating the ConcurrentHashMap does not throw if the dispatcher thread adds
                    // or removes players at the same time.
                    for ((id, player) in players) {
                        if (player.isPlaying()) {
                            pausedPlayer[id] = player
                            player.pause()
                        }
                    }
                }

                else -> {}
            }
        })
    }

    /**
     * Direct methods run on the thread that delivered the call and get the raw result. Every other
     * method is launched on the main scope and moved to executorDispatcher, and any exception it
     * throws returns to the main coroutine, where replyError answers it.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (directMethods.contains(call.method)) {
            dispatchMethod(call, result)
            return
        }

        scope.launch {
            try {
                withContext(executorDispatcher) {
                    dispatchMethod(call, result)
                }
            } catch (e: Exception) {
                replyError(result, e)
            }
        }
    }

    /**
     * Releases the player but leaves its entries in players, surfaceTextures and eventChannels; an
     * unknown id still replies true.
     */
    open fun clearPlayer(call: MethodCall, result: MethodChannel.Result) {
        val textureId = call.arguments as? Int ?: throw IllegalStateException("textureId can't not be null")
        players[textureId]?.release()
        result.success(true)
    }

    private fun dispatchMethod(call: MethodCall, result: MethodChannel.Result) {
        // Wraps the reply so that success, error and notImplemented, called from the dispatcher or
        // pool threads, are each posted to the main scope before reaching Flutter.
        val uiThreadResult = object : MethodChannel.Result {
            override fun success(resultData: Any?) {
                scope.launch {
                    result.success(resultData)
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                scope.launch {
                    result.error(errorCode, errorMessage, errorDetails)
                }
            }

            override fun notImplemented() {
                scope.launch {
                    result.notImplemented()
                }
            }
        }

        // getTextureId and clear receive the raw result because they already run on the calling
        // thread; method names not listed here are answered with notImplemented.
        when (call.method) {
            "initAsset" -> initAsset(call, uiThreadResult)
            "play" -> play(call, uiThreadResult)
            "pause" -> pause(call, uiThreadResult)
            "seek" -> seek(call, uiThreadResult)
            "mute" -> mute(call, uiThreadResult)
            "setLoop" -> setLoop(call, uiThreadResult)
            "export" -> export(call, uiThreadResult)
            "exportWithAbsolutePath" -> export(call, uiThreadResult)
            "cancelExport" -> cancelExport(call, uiThreadResult)
            "needTranscode" -> needTranscode(call, uiThreadResult)
            "getVideoInfoByPath" -> getVideoInfoByPath(call, uiThreadResult)
            "getThumb" -> getThumb(call, uiThreadResult)
            "getTextureId" -> getTextureId(call, result)
            "clear" -> clearPlayer(call, result)
            "isVideoCodecSupported" -> isVideoCodecSupported(call, uiThreadResult)
            else -> uiThreadResult.notImplemented()
        }
    }

    private fun replySuccess(result: MethodChannel.Result, value: Any?) {
        result.success(value)
    }

    private fun replyNeedTranscodeError(result: MethodChannel.Result, message: String) {
        // Prefixes the message with the method tag, so a missing path reports "[needTranscode]
        // payload.videoPath can't be null." under the code "fail".
        result.error("fail", "[needTranscode] $message", null)
    }

    private fun replyError(result: MethodChannel.Result, e: Exception) {
        result.error(e.javaClass.canonicalName, e.localizedMessage, null)
    }

    /**
     * "export" and "exportWithAbsolutePath" both land here. startTime and endTime arrive as Double
     * milliseconds and are multiplied by 1,000,000, so 2000.0 becomes 2.0e9. The speed value is
     * read from the "targetFps" key and truncated, so 29.97 becomes 29.
     */
    fun export(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<*, *> = Map::class.java.cast(call.arguments)
        val textureId = arguments["textureId"] as? Int
            ?: throw IllegalStateException("textureId can't not be null")
        val source = arguments["source"] as? String
            ?: throw IllegalStateException("source can't not be null")
        val startTimeMs = arguments["startTime"] as? Double
            ?: throw IllegalStateException("startTime can't not be null")
        val endTimeMs = arguments["endTime"] as? Double
            ?: throw IllegalStateException("endTime can't not be null")
        val outputPath = arguments["outputPath"] as? String
            ?: throw IllegalStateException("outputPath can't not be null")
        val speed = arguments["targetFps"] as? Double
        val targetBitrate = arguments["targetBitrate"] as? Int
        val decodeTimeoutSec = arguments["decodeTimeoutSec"] as? Int
        val minFps = (arguments["minFps"] as? Number)?.toDouble()
        val maxResolution = (arguments["maxResolution"] as? Number)?.toInt()
        val minResolution = (arguments["minResolution"] as? Number)?.toInt()
        // If omitted, removeAudio defaults to false and stopPreviewVideo defaults to true.
        val removeAudio = (arguments["removeAudio"] as? Boolean) ?: false
        val stopPreviewVideo = (arguments["stopPreviewVideo"] as? Boolean) ?: true
        try {
            // A bare file name has no parent, so the !! throws here and the Throwable handler
            // below replies with NullPointerException.
            File(outputPath).parentFile!!.mkdirs()
            // If there is no player for the id, the export is skipped but the call still replies
            // true.
            players[textureId]?.export(
                context,
                source,
                outputPath,
                startTimeMs * 1000_000,
                endTimeMs * 1000_000,
                speed?.toInt(),
                minFps?.toInt(),
                targetBitrate,
                maxResolution,
                minResolution,
                decodeTimeoutSec,
                removeAudio,
                stopPreviewVideo,
            )
            replySuccess(result, true)
        } catch (e: ExportVideoDecoderResourceExhaustedException) {
            Log.errorWithThrowable(TAG, "export failed: decoder resource exhausted", e)
            result.error("export_video_decoder_resource_exhausted", e.message, mapOf(
                "reason" to "export_video_decoder_resource_exhausted",
                "codecErrorCode" to e.codecErrorCode,
                "codecErrorHex" to "0x" + e.codecErrorCode.toUInt().toString(16),
                "suggestion" to "The device may not support playback preview and export at the same time."
            ))
        } catch (e: ExportVideoInitException) {
            Log.errorWithThrowable(TAG, "export init failed", e)
            result.error("export_video_init_failed", e.message, mapOf(
                "reason" to "export_video_init_failed"
            ))
        } catch (e: Throwable) {
            // Catches Throwable rather than Exception, so Errors raised during export are also
            // answered instead of propagating to onMethodCall.
            Log.errorWithThrowable(TAG, "export failed", e)
            result.error(e.javaClass.canonicalName, e.localizedMessage, null)
        }
    }

    /**
     * An "asset" source is copied to the cache and that path is returned, or null if the binding
     * is gone. A "path" source is returned as is for content URIs and otherwise mapped through
     * MediaUtils.getLocalPath. Any other type gives null.
     */
    open fun resolvePath(sourceType: String, key: String): String? {
        if (TextUtils.equals(sourceType, "asset")) {
            flutterPluginBinding?.let {
                return MediaUtils.copyFlutterAssetToCache(
                    context,
                    it.flutterAssets.getAssetFilePathByName(key)!!
                )
            }
        } else if (TextUtils.equals(sourceType, "path")) {
            // android uri的路径一般都是以 content: 开头，不做任何处理
            if (key.startsWith("content:")) {
                return key
            }
            val compatiblePath = MediaUtils.getLocalPath(key)
            return compatiblePath
        }

        return null
    }

    /**
     * A textureId of -1 asks for a new texture with its own event channel and player; any other id
     * is echoed back without being checked. A compare texture is created only when
     * compareTextureId is -1 and videoNum is above 1, and it gets neither a channel nor a player.
     */
    open fun getTextureId(call: MethodCall, result: MethodChannel.Result) {
        val arguments: Map<*, *> = Map::class.java.cast(call.arguments)
        val textureId = arguments["textureId"] as? Int
            ?: throw IllegalStateException("textureId can't not be null")
        val compareTextureId = arguments["compareTextureId"] as? Int
            ?: throw IllegalStateException("textureId can't not be null")
        val videoNum = arguments["videoNum"] as? Int
            ?: throw IllegalStateException("videoNum can't not be null")

        val textureIdResult = mutableMapOf<String, Any>()

        if (textureId == -1) {
            val surfaceTextureEntry = textureRegistry?.createSurfaceTexture()
            if (surfaceTextureEntry != null) {
                val surfaceTextureId = surfaceTextureEntry.id().toInt()
                surfaceTextures[surfaceTextureId] = surfaceTextureEntry
                textureIdResult["textureId"] = surfaceTextureId
                // The channel name is the fixed prefix followed by the numeric id, for example
                // "pf_flutter_video_player_progress5", so the Dart side must build the same name
                // to listen.
                val stream = EventChannel(messenger, "pf_flutter_video_player_progress" + surfaceTextureEntry.id())
                stream.setStreamHandler(this@PfVideoPlayerPlugin)
                eventChannels[surfaceTextureId] = stream
                // A player is created only if none is registered under this id yet.
                if (players[surfaceTextureId] == null) {
                    players[surfaceTextureId] = PfVideoPlayer()
                }
            } else {
                result.error("fail", "video preview init failed.", null)
            }
        } else {
            textureIdResult["textureId"] = textureId
        }

        if (compareTextureId == -1 && videoNum > 1) {
            val surfaceTextureEntry = textureRegistry?.createSurfaceTexture()
            if (surfaceTextureEntry != null) {
                val surfaceTextureId = surfaceTextureEntry.id().toInt()
                surfaceTextures[surfaceTextureId] = surfaceTextureEntry
                textureIdResult["compareTextureId"] = surfaceTextureId
            } else {
                result.error("fail", "video preview init failed.", null)
            }
        }
        replySuccess(result, textureIdResult)
    }



    /**
     * Reads the arguments on the dispatcher thread and does the decoding on the executor pool; the
     * reply goes through runOnMainThread and then the main-scope wrapper. Missing arguments fail
     * at the !! inside the task and are answered through replyError.
     */
    fun getThumb(call: MethodCall, result: MethodChannel.Result) {
        try {
            val video = call.argument<String>("video")
            val format = call.argument<Int>("format")
            val maxh = call.argument<Int>("maxh")
            val maxw = call.argument<Int>("maxw")
            val timeMs = call.argument<Int>("timeMs")
            val quality = call.argument<Int>("quality")
            executor.execute {
                try {
                    val bytes = MediaUtils.getVideoThumbnailJpeg(context, video!!, format!!, maxh!!, maxw!!, timeMs!!, quality!!)
                    runOnMainThread { replySuccess(result, bytes) }
                } catch (e: Exception) {
                    runOnMainThread { replyError(result, e) }
                }
            }
        } catch (e: Exception) {
            // Covers failures while reading the arguments or submitting the task, such as the
            // RejectedExecutionException thrown once the executor has been shut down.
            runOnMainThread { postThumbError(result, e) }
        }
    }

    /**
     * Takes a bare Int texture id; an unknown id still replies true.
     */
    open fun cancelExport(call: MethodCall, result: MethodChannel.Result) {
        val textureId =
            call.arguments as? Int ?: throw IllegalStateException("textureId can't not be null")
        players[textureId]?.cancelExport()
        result.success(true)
    }

}
