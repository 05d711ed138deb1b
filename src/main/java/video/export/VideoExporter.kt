/*
 * Trims a video to the span between two microsecond timestamps, re-encodes its video track as
 * H.264 and writes an MP4, copying the first audio track sample by sample unless audio is removed.
 * export() opens two extractors on one source, picks output size, frame rate and bitrate, and
 * configures decoder and encoder. When resizing or frame-rate raising is needed, it also sets up a
 * GL thread that draws decoded frames onto the encoder's input surface. It then submits one task
 * that loops: feed the decoder, pass frames on, drain the encoder into a MediaMuxer, copy audio.
 * Results reach the EventSink on the main thread, and cancel() works through a volatile flag plus
 * the exportFuture field.
 */
package video.export

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.opengl.EGLExt
import android.opengl.GLES20
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import android.view.Surface

import com.example.pf_flutter_video_player.exporter.ExportVideoDecoderResourceExhaustedException
import com.example.pf_flutter_video_player.exporter.ExportVideoInitException
import com.pf.common.utility.Log

import io.flutter.plugin.common.EventChannel

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Holds the state of one export at a time: extractors, codecs, GL thread and flags are instance
 * fields or locals captured by the task, and export() reassigns them at each call.
 */
class VideoExporter {
    /**
     * Assigned when the task is submitted and set back to null in the task's finally block;
     * cancel() reads null as "no task owns the resources", and only then releases them itself.
     */
    private var exportFuture: Future<*>? = null

    /**
     * 取消导出
     */
    fun cancel() {
        // The flag is set before anything else, so a running loop sees it at the top of its next
        // iteration and breaks out.
        this.cancelled = true
        try {
            // cancel(true) interrupts the executor thread. If the loop is blocked in a latch.await
            // at that moment, the await throws InterruptedException, which the surrounding catch
            // logs and reports as "fail" once.
            this.exportFuture?.cancel(true)
            // Only when no task exists does cancel release extractors, codecs and the GL thread
            // directly; otherwise the task's own cleanup does it after its loop breaks.
            if (this.exportFuture == null) {
                this.videoExtractor.release()
                this.audioExtractor.release()
                this.decoder?.release()
                this.encoder?.release()
                this.decoder = null
                this.encoder = null
                // quitSafely still runs messages already posted to the GL looper before stopping
                // it.
                this.handlerThread?.quitSafely()
                this.handlerThread = null
                this.handler = null
            }
        } catch (e: Exception) {
            Log.warnWithThrowable(
                "VideoExporter",
                "[export cancel] error: $e",
                e
            )
        }
        // With a task present, finished stays false here and is set only by the task's finally
        // block.
        if (this.exportFuture == null) {
            this.finished = true
        }
    }
    /**
     * Handler and thread of the GL thread; created only when the GL pipeline is used, and every
     * EGL and GLES call is posted to it so one thread owns the EGL context.
     */
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    var decoder: MediaCodec? = null
    var encoder: MediaCodec? = null
    /**
     * The task copies this sink into a local when it starts, so assigning a new sink during an
     * export does not redirect that export's result.
     */
    var _resultCallback: EventChannel.EventSink? = null
    /**
     * One worker thread, so submitted export tasks run one after another, never in parallel.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Written by cancel() on the caller's thread and read by the export loop on the worker thread,
     * hence volatile.
     */
    @Volatile
    private var cancelled = false
    /**
     * Passed as KEY_I_FRAME_INTERVAL, which MediaFormat reads in seconds, so the encoder aims for
     * one key frame per second.
     */
    private val iFrameInterval = 1
    /**
     * True while idle; export() sets it to false, and every early return and the task's finally
     * block set it back to true.
     */
    @Volatile
    private var finished = true

    val isFinished: Boolean
        get() = this.finished

    /**
     * Two extractors on the same source let video and audio read positions advance independently;
     * each export() replaces both with new instances.
     */
    private var videoExtractor = MediaExtractor()
    private var audioExtractor = MediaExtractor()

    /**
     * 在主线程执行 Runnable
     * @param runnable 要在主线程执行的 Runnable
     */
    private fun postToMainThread(runnable: Runnable) {
        // Flutter's EventSink must be called on the platform main thread, so every result is
        // posted through the main looper.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /**
     * 获取 MediaFormat 中的必填整数字段
     * @param format MediaFormat 实例
     * @param key 字段名
     * @param default 默认值（可选）
     * @return 字段值，若缺失且无默认值则抛出异常
     */
    private fun getRequiredFormatInt(format: MediaFormat, key: String, default: Int? = null): Int {
        // Example: a track without KEY_FRAME_RATE yields the default 30, while a track without
        // KEY_WIDTH throws IllegalStateException, which export() catches in its track scan and
        // treats as an init failure.
        return if (format.containsKey(key)) {
            format.getInteger(key)
        } else {
            default ?: throw IllegalStateException("Video format missing required key: $key")
        }
    }

    /**
     * 初始化失败时通知结果并释放 extractor 和 codec
     */
    private fun handleInitFailure() {
        // The "fail" result is posted first and delivered later on the main thread; the releases
        // and stops run in one try, and any exception from them is only logged.
        try {
            postToMainThread {
                _resultCallback?.success(mapOf("export" to "fail"))
            }
            videoExtractor.release()
            audioExtractor.release()
            decoder?.stop()
            decoder?.release()
            encoder?.stop()
            encoder?.release()
        } catch (e: Exception) {
            Log.errorWithThrowable("VideoExporter", "[exportInitFail] error: $e", e)
        }
    }

    /**
     * 按最大/最小分辨率限制计算输出尺寸, 宽高取偶数
     */
    fun computeOutputSize(width: Int, height: Int, maxResolution: Int, minResolution: Int): Size {
        // The max limit is applied first and rounds down to even sides, then the min limit rounds
        // up, so min can win: 3000x500 with max 1500 and min 720 becomes 1500x250, then 4320x720.
        // A limit of zero or less skips its step, and a size that needs no scaling keeps its sides
        // even if they are odd.
        var size = Size(width, height)
        val maxSide = maxOf(size.width, size.height)
        if (maxResolution > 0 && maxSide > 0 && maxSide > maxResolution) {
            val scale = maxResolution.toFloat() / maxSide
            size = Size(floorToEven(size.width * scale), floorToEven(size.height * scale))
        }
        val minSide = minOf(size.width, size.height)
        if (minResolution > 0 && minSide > 0 && minSide < minResolution) {
            val scale = minResolution.toFloat() / minSide
            size = Size(ceilToEven(size.width * scale), ceilToEven(size.height * scale))
        }
        return size
    }

    /**
     * Rounds up to the next multiple of two: 7.2 gives ceil(3.6)=4, so 8.
     */
    fun ceilToEven(value: Float): Int {
        val step = 2f
        return (ceil(value / step) * step).toInt()
    }

    /**
     * Rounds down to a multiple of two: 7.8 gives floor(3.9)=3, so 6.
     */
    fun floorToEven(value: Float): Int {
        val step = 2f
        return (floor(value / step) * step).toInt()
    }

    /**
     * @param videoPath   视频文件路径
     * @param outputPath  字符串类型，如 "/storage/xxx.mp4"
     * @param startTimeUs 开始导出的时间点
     * @param endTimeUs   结束导出的时间点, 微妙
     * @param removeAudio 是否删除音频
     */
    @Throws(ExportVideoInitException::class, IOException::class)
    fun export(
        context: Context,
        videoPath: String,
        outputPath: String,
        startTimeUs: Double,
        endTimeUs: Double,
        targetFps: Int?,
        // fps 下限
        minFps: Int?,
        targetBitrate: Int?,
        maxResolution: Int?,
        minResolution: Int?,
        decodeTimeoutSec: Int?,
        removeAudio: Boolean
    ) {
        // Resets the flags for this run; finished stays false until an early return or the task's
        // finally block.
        this.cancelled = false
        this.finished = false
        // New extractors are needed because the previous run released its own at the end.
        videoExtractor = MediaExtractor()
        audioExtractor = MediaExtractor()
        try {
            if (videoPath.startsWith("assets://")) {
                val assetPath = videoPath.replace("assets://", "")
                context.assets.openFd(assetPath).use { afd ->
                    videoExtractor.setDataSource(afd)
                    audioExtractor.setDataSource(afd)
                }
            } else if (videoPath.startsWith("/")) {
                videoExtractor.setDataSource(videoPath)
                audioExtractor.setDataSource(videoPath)
            } else {
                videoExtractor.setDataSource(context, Uri.parse(videoPath), null)
                audioExtractor.setDataSource(context, Uri.parse(videoPath), null)
            }
        } catch (e: Exception) {
            // A source that cannot be opened releases both extractors and rethrows the original
            // exception to the caller; no result is sent to the sink.
            videoExtractor.release()
            audioExtractor.release()
            finished = true
            throw e
        }

        // These locals are captured by the export task, which keeps updating dropAccumulator and
        // encoderFrameTimeUs while it runs.
        var videoRotation = 0
        var videoWidth = 0
        var videoHeight = 0
        var outputWidth = 0
        var outputHeight = 0
        var dropAccumulator = 0.0
        var frameDropRate = 1.0
        var outputFrameIntervalUs = 0L
        var encoderFrameTimeUs = 0L
        var shouldDropByRate = false

        // Stays -1 when no track has a "video/" MIME type.
        var videoTrackIndex = -1
        var videoFrameRate = 0
        var videoFormat: MediaFormat? = null
        try {
            val trackCount = videoExtractor.trackCount
            // Only the first video track is used; the break after it ends the scan.
            for (i in 0 until trackCount) {
                val format = videoExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime != null && mime.startsWith("video/")) {
                    videoTrackIndex = i
                    videoFormat = format
                    videoWidth = getRequiredFormatInt(format, MediaFormat.KEY_WIDTH)
                    videoHeight = getRequiredFormatInt(format, MediaFormat.KEY_HEIGHT)
                    videoFrameRate = getRequiredFormatInt(format, MediaFormat.KEY_FRAME_RATE, 30)
                    outputWidth = videoWidth
                    outputHeight = videoHeight
                    // If the track format has no rotation key, the metadata retriever is read
                    // instead. It is given the same source as the extractors, and a missing or
                    // non-numeric value counts as 0.
                    videoRotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        format.getInteger(MediaFormat.KEY_ROTATION)
                    } else {
                        val retriever = MediaMetadataRetriever()
                        try {
                            if (videoPath.startsWith("assets://")) {
                                context.assets.openFd(videoPath.replace("assets://", "")).use { afd ->
                                    retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                                }
                            } else if (videoPath.startsWith("/")) {
                                retriever.setDataSource(videoPath)
                            } else {
                                retriever.setDataSource(context, Uri.parse(videoPath))
                            }
                            val orientation =
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                            orientation?.toIntOrNull() ?: 0
                        } finally {
                            retriever.release()
                        }
                    }
                    break
                }
            }
        } catch (e: Exception) {
            // Any failure in the scan, such as a missing width or height or a retriever error,
            // posts "fail" through handleInitFailure and returns without throwing, unlike a source
            // that fails to open.
            Log.debug("VideoExporter", "Error when getting video info: $e")
            handleInitFailure()
            finished = true
            return
        }

        // A source without a video track gets the number -3.0 instead of a result map, sent
        // directly on the calling thread rather than posted to the main thread.
        if (videoTrackIndex == -1) {
            _resultCallback?.success(-3.0)
            videoExtractor.release()
            audioExtractor.release()
            finished = true
            return
        }

        // targetFps can only lower the rate and minFps can only raise it: a 60 fps source with
        // target 30 encodes at 30; a 24 fps source with minFps 30 and no target encodes at 30;
        // target 120 on a 60 fps source stays 60.
        val maxFps = if (minFps != null) maxOf(minFps, videoFrameRate) else videoFrameRate
        val encoderFps = if (targetFps != null) minOf(targetFps, maxFps) else maxFps
        val outputSize = computeOutputSize(
            videoWidth,
            videoHeight,
            maxResolution ?: 0,
            minResolution ?: 0
        )
        val needResize = !(videoWidth == outputSize.width && videoHeight == outputSize.height)
        // The encoder rate can only exceed the source rate through minFps, and only then are
        // frames repeated.
        val needFpsUpsample = videoFrameRate < encoderFps
        // 源帧间隔 / 目标帧间隔 (微秒)
        val sourceFrameIntervalUs = 1_000_000L / (if (videoFrameRate != 0) videoFrameRate else 30)
        val targetFrameIntervalUs = 1_000_000L / (if (encoderFps != 0) encoderFps else 30)
        var upsampleAccumulatorUs = 0L
        // Source frames per output frame: 60 to 30 gives 2.0, so about one of every two decoded
        // frames is kept.
        frameDropRate = videoFrameRate.toDouble() / encoderFps
        dropAccumulator = 0.0
        outputFrameIntervalUs = 1_000_000L / (if (encoderFps != 0) encoderFps else 30)
        // Next output slot time, kept in source-time microseconds; it starts at the trim start and
        // moves forward by one output interval for each frame emitted on the dropping or repeating
        // paths.
        encoderFrameTimeUs = startTimeUs.toLong()
        // Subtracted from every timestamp written, so output video and audio start at zero.
        val videoExportStartTimeUs = encoderFrameTimeUs
        shouldDropByRate = frameDropRate > 1.0
        // 需要缩放或补帧时走 GL 管线, 否则解码器直接输出到编码器 Surface
        val needGlPipeline = needResize || needFpsUpsample

        Log.debug(
            "VideoExporter",
            "Pipeline: needResize=$needResize, needFpsUpsample=$needFpsUpsample, needGlPipeline=$needGlPipeline"
        )

        // 走 GL 管线时按旋转角度交换输出宽高
        if (needGlPipeline) {
            // On the GL path, 90 and 270 degrees swap the encoded sides, so a 1920x1080 source
            // marked 90 degrees is encoded as 1080x1920; other angles keep the computed size.
            outputWidth = if (videoRotation != 90 && videoRotation != 270) outputSize.width else outputSize.height
            outputHeight = if (videoRotation != 90 && videoRotation != 270) outputSize.height else outputSize.width
        }

        // Selecting the track makes readSampleData return only video samples from this extractor.
        videoExtractor.selectTrack(videoTrackIndex)

        var outputAudioTrackIndex = -1
        var audioTrackIndex = -1
        var audioFormat: MediaFormat? = null
        val audioTrackCount = audioExtractor.trackCount
        // The first "audio/" track is chosen; the break ends the scan there.
        for (i in 0 until audioTrackCount) {
            val format = audioExtractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("audio/")) {
                audioFormat = format
                audioTrackIndex = i
                break
            }
        }

        // Trimmed length in seconds; used only for the log line below.
        val videoDuration = (endTimeUs - startTimeUs) / 1_000_000.0

        // The source audio bitrate is used when audio is kept and the format states it; otherwise
        // 128000 is assumed.
        val audioBitrate = if (!removeAudio && audioFormat != null && audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
            audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)
        } else {
            128_000
        }

        // With a target, the audio share is subtracted: 2000000 minus 128000 gives 1872000, while
        // 200000 minus 128000 gives 72000, raised to the 300000 floor. Without a target, 1280x720
        // at 30 fps gives 1280*720*30/15 = 1843200.
        val videoBitrate = if (targetBitrate != null && targetBitrate > 0) {
            (targetBitrate - audioBitrate).coerceIn(300_000, 50_000_000)
        } else {
            (outputWidth * outputHeight * maxOf(videoFrameRate, encoderFps) / 15).coerceIn(300_000, 50_000_000)
        }

        Log.debug(
            "VideoExporter",
            "bitrate=$videoBitrate, audioBitrate=$audioBitrate" +
                ", targetBitrate=${targetBitrate ?: 0}" +
                ", dur=${videoDuration}s"
        )

        // The encoder always produces AVC at the output size chosen above.
        val outputFormat = MediaFormat.createVideoFormat(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            outputWidth,
            outputHeight
        )
        // Created before the following try, so an IOException from creating the encoder reaches
        // the caller directly, without handleInitFailure.
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)

        // Captured by releaseGlPipeline and by the blocks posted to the GL thread; eglCore and
        // surfaceTextureInput are assigned on that thread.
        var encoderInputSurface: Surface? = null
        var eglCore: EglCore? = null
        var surfaceTextureInput: SurfaceTextureInput? = null

        // Posts the EGL and texture release to the GL thread before quitSafely, so it still runs
        // there; then drops the handler references and releases the encoder's input surface on the
        // calling thread. Without a GL thread, handler is null and only the surface is released.
        fun releaseGlPipeline() {
            handler?.post {
                try {
                    eglCore?.release()
                    surfaceTextureInput?.release()
                } catch (e: Exception) {
                    Log.errorWithThrowable("VideoExporter", "gl release error: $e", e)
                }
            }
            handlerThread?.quitSafely()
            handlerThread = null
            handler = null
            encoderInputSurface?.release()
        }

        // 用于等待 GL 线程初始化完成的 Latch
        val glThreadLatch = CountDownLatch(1)

        // Any failure in configuring the encoder, the GL setup or the decoder posts "fail",
        // releases codecs, extractors and GL resources, and throws the wrapped init exception.
        try {
            with(outputFormat) {
                // COLOR_FormatSurface makes the encoder take frames from its input surface, and
                // MediaCodec requires createInputSurface after configure and before start, which
                // is the order used here.
                setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, encoderFps)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
            }
            encoder?.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoderInputSurface = encoder!!.createInputSurface()

            // 初始化 EGL 和 SurfaceTexture (仅在需要 GL 时)
            if (needGlPipeline) {
                // The thread is started before its looper is read; HandlerThread.getLooper waits
                // until the looper exists.
                handlerThread = HandlerThread("VideoResizeGLThread").also { it.start() }
                handler = Handler(handlerThread!!.looper)

                // Written on the GL thread and read here only after the latch, whose countDown and
                // await order the write before the read.
                var glSetupError: String? = null

                // 所有 GL 操作在同一个 GL 线程
                handler?.post {
                    try {
                        // EGL is bound to the encoder's input surface, so every buffer swapped on
                        // this thread becomes an encoder input frame; the SurfaceTextureInput is
                        // sized to the source frames.
                        eglCore = EglCore(encoderInputSurface)
                        eglCore!!.makeCurrent()
                        GLES20.glClearColor(0f, 0f, 0f, 1f)
                        surfaceTextureInput = SurfaceTextureInput(videoWidth, videoHeight, handler!!)
                    } catch (e: Throwable) {
                        glSetupError = e.message
                    } finally {
                        glThreadLatch.countDown()
                    }
                }

                // 等待 GL 线程初始化完成
                glThreadLatch.await(5, TimeUnit.SECONDS)

                // 检查初始化是否成功
                if (glSetupError != null) {
                    Log.wtfFromThrowable("VideoExporter", Throwable("gl setup error: $glSetupError"))
                    // The RuntimeException is caught by this try's own catch, which wraps it
                    // through wrapInitError into an ExportVideoInitException carrying the message.
                    throw RuntimeException(glSetupError)
                }
            }

            // The decoder renders into the SurfaceTexture on the GL path, or straight into the
            // encoder's input surface otherwise, so decoded frames never pass through app memory.
            val videoMime = videoFormat!!.getString(MediaFormat.KEY_MIME)!!
            decoder = MediaCodec.createDecoderByType(videoMime)
            decoder?.configure(
                videoFormat,
                if (needGlPipeline) surfaceTextureInput!!.surface else encoderInputSurface,
                null,
                0
            )

            // Both codecs are started here, before the task is submitted, so the loop can dequeue
            // buffers at once.
            decoder?.start()
            encoder?.start()

            Log.debug(
                "VideoExporter",
                "Frame rate reduction: $videoFrameRate -> $encoderFps (drop rate: $frameDropRate, hybrid drop)"
            )
        } catch (e: Exception) {
            Log.errorWithThrowable("VideoExporter", "video encoder init error: $e", e)
            handleInitFailure()
            releaseGlPipeline()
            finished = true
            throw wrapInitError(e)
        }

        // A muxer that cannot be created, for example at a path that cannot be written, cleans up
        // and rethrows the original exception without wrapping.
        val muxer = try {
            MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: Exception) {
            handleInitFailure()
            releaseGlPipeline()
            finished = true
            throw e
        }

        val outputVideoFormat = videoExtractor.getTrackFormat(videoTrackIndex)
        outputVideoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)

        // Stays -1 until the encoder reports its output format, when the video track is added to
        // the muxer.
        var outputVideoTrackIndex = -1

        // The audio track is added before the muxer starts, because a MediaMuxer takes no tracks
        // after start. If adding fails, audioTrackIndex becomes -1, and the task then treats audio
        // as done from the start.
        if (!removeAudio && audioTrackIndex != -1) {
            try {
                audioExtractor.selectTrack(audioTrackIndex)
                outputAudioTrackIndex = muxer.addTrack(audioFormat!!)
            } catch (e: Exception) {
                audioTrackIndex = -1
                Log.infoWithThrowable("VideoExporter", "Failed to add audio track. audio format: $audioFormat", e)
            }
        }

        // One 1 MiB buffer reused for every copied audio sample.
        val audioBuffer = ByteBuffer.allocate(1024 * 1024)
        // decoderInfo is also read by blocks on the GL thread; the loop waits on a latch during
        // those blocks, so the value is not overwritten while they run.
        val decoderInfo = MediaCodec.BufferInfo()
        val encoderOutputInfo = MediaCodec.BufferInfo()
        val audioBufferInfo = MediaCodec.BufferInfo()

        // 视频解码、视频编码、合成一体的任务
        exportFuture = executor.submit(Runnable {
            val resultCallback = _resultCallback
            // Set on the first frame at or after the trim start when a key frame is requested from
            // the encoder; encoded samples are written only after this.
            var syncFrameRequested = false
            var audioDone = removeAudio || audioTrackIndex == -1
            val lock = ReentrantLock()
            // Refreshed only when the decoder accepts an input buffer, so after the last input
            // sample the rest of the drain must finish within decodeTimeoutMs, 5000 ms by default.
            var lastDecodeTimeMs = System.currentTimeMillis()
            val decodeTimeoutMs = (decodeTimeoutSec ?: 5) * 1000L
            // Ensures the task posts at most one result to the sink.
            var callbackSent = false
            try {
                val seekTimeUs = startTimeUs.toLong()
                // Seeking to the previous sync sample lets decoding start from a key frame; frames
                // decoded before the trim start are discarded further down.
                videoExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                if (!removeAudio) {
                    audioExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                }
                var inputDone = false
                var encoderDone = false
                var muxerStarted = false
                // Each iteration feeds at most one input sample, takes at most one decoded frame,
                // drains the encoder until it has nothing ready and copies at most one audio
                // sample.
                while (true) {
                    if (cancelled) {
                        Log.debug("VideoExporter", "Export task cancelled.")
                        break
                    }
                    // A timeout posts "decode_timeout", deletes the output file on the main thread
                    // and leaves the loop; the later result branches then send nothing more.
                    if (System.currentTimeMillis() - lastDecodeTimeMs > decodeTimeoutMs) {
                        Log.debug("VideoExporter", "Decoding frame timeout.")
                        if (!callbackSent) {
                            callbackSent = true
                            postToMainThread {
                                resultCallback?.success(mapOf("export" to "decode_timeout"))
                                File(outputPath).delete()
                            }
                        }
                        break
                    }

                    // 向解码器送入样本
                    if (!inputDone) {
                        try {
                            // The timeout argument of dequeueInputBuffer is in microseconds, so
                            // each attempt waits at most 100 µs.
                            val inputIndex = decoder?.dequeueInputBuffer(100L) ?: -1
                            if (inputIndex >= 0) {
                                lastDecodeTimeMs = System.currentTimeMillis()
                                val inputBuffer = decoder?.getInputBuffer(inputIndex)
                                val sampleSize = videoExtractor.readSampleData(inputBuffer!!, 0)
                                // Input ends when the next sample lies past endTimeUs or no sample
                                // is left; with endTimeUs 5000000, a sample at 5033333 is not
                                // decoded and end-of-stream is queued instead.
                                if (!(videoExtractor.sampleTime > endTimeUs) && sampleSize > 0) {
                                    decoder?.queueInputBuffer(inputIndex, 0, sampleSize, videoExtractor.sampleTime, 0)
                                    videoExtractor.advance()
                                } else {
                                    // inputDone is set even if queueing end-of-stream throws, so
                                    // no further input is attempted.
                                    try {
                                        decoder?.queueInputBuffer(
                                            inputIndex,
                                            0,
                                            0,
                                            videoExtractor.sampleTime,
                                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                        )
                                    } finally {
                                        inputDone = true
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // An input error reports "fail" once but does not end the loop, which
                            // goes on until timeout, cancellation or completion.
                            Log.errorWithThrowable("VideoExporter", "on dequeue input, Exception: ${e.message}", e)
                            if (!callbackSent) {
                                callbackSent = true
                                postToMainThread {
                                    resultCallback?.success(mapOf("export" to "fail"))
                                    File(outputPath).delete()
                                }
                            }
                        }
                    }

                    // 取出解码帧并提交给编码器
                    try {
                        // Negative results such as try-again or a format change are ignored; only
                        // real buffer indexes are handled.
                        val outputIndex = decoder?.dequeueOutputBuffer(decoderInfo, 100L) ?: -1
                        if (outputIndex >= 0) {
                            val isEndOfStream = (decoderInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                            val presentationTimeUs = decoderInfo.presentationTimeUs
                            // Frames before the trim start are released without rendering, and the
                            // continue below skips the encoder drain and audio copy for that
                            // iteration.
                            if (isEndOfStream || presentationTimeUs >= videoExportStartTimeUs) {
                                // The plain or dropping path handles everything except GL frame
                                // repeating; the end-of-stream buffer always takes the plain or
                                // dropping path.
                                if (!needGlPipeline || !needFpsUpsample || isEndOfStream) {
                                    if (!shouldDropByRate) {
                                        // The key frame is requested once, right before the first
                                        // frame of the trimmed range reaches the encoder.
                                        if (presentationTimeUs >= videoExportStartTimeUs && !syncFrameRequested) {
                                            val params = Bundle()
                                            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                                            encoder?.setParameters(params)
                                            syncFrameRequested = true
                                        }
                                        if (needGlPipeline) {
                                            // Rendering sends the frame to the SurfaceTexture; the
                                            // GL thread waits for it, draws it at output size and
                                            // stamps it with its time relative to the trim start,
                                            // in nanoseconds as eglPresentationTimeANDROID takes
                                            // them, then swaps it into the encoder.
                                            decoder?.releaseOutputBuffer(outputIndex, true)
                                            val latch = CountDownLatch(1)
                                            handler?.post {
                                                try {
                                                    val relativeTimeUs =
                                                        decoderInfo.presentationTimeUs - videoExportStartTimeUs
                                                    if (relativeTimeUs < 0) {
                                                        latch.countDown()
                                                        return@post
                                                    }
                                                    // When awaitFrame reports false, nothing is drawn
                                                    // for this frame.
                                                    if (surfaceTextureInput?.awaitFrame() == false) {
                                                        latch.countDown()
                                                        return@post
                                                    }
                                                    GLES20.glViewport(0, 0, outputWidth, outputHeight)
                                                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                                                    surfaceTextureInput?.drawFrame()
                                                    EGLExt.eglPresentationTimeANDROID(
                                                        eglCore?.display,
                                                        eglCore?.eglSurface,
                                                        relativeTimeUs * 1000
                                                    )
                                                    eglCore?.swapBuffers()
                                                } catch (e: Exception) {
                                                    Log.errorWithThrowable("VideoExporter", "GL render error: $e", e)
                                                } finally {
                                                    latch.countDown()
                                                }
                                            }
                                            // The loop blocks until the GL thread has drawn, so
                                            // frames are handled one at a time.
                                            latch.await()
                                        } else {
                                            // Without GL, the frame goes to the encoder surface
                                            // with its source timestamp; the encoder drain later
                                            // shifts it by the trim start.
                                            decoder?.releaseOutputBuffer(outputIndex, true)
                                        }
                                    } else {
                                        // 按丢帧比例抽帧
                                        dropAccumulator += 1.0
                                        // Example at rate 2.0: the first frame brings the sum to 1
                                        // and is dropped, the second brings it to 2 and is kept,
                                        // leaving 0. At rate 1.5 the sums run 1, 2, 1.5, 1, so two
                                        // of every three frames are kept.
                                        if (dropAccumulator >= frameDropRate) {
                                            // A frame picked by the rate is also dropped when it
                                            // is earlier than the next output slot.
                                            if (presentationTimeUs >= encoderFrameTimeUs) {
                                                if (presentationTimeUs >= videoExportStartTimeUs) {
                                                    if (!syncFrameRequested) {
                                                        val params = Bundle()
                                                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                                                        encoder?.setParameters(params)
                                                        syncFrameRequested = true
                                                    }
                                                    // The kept frame takes the slot time, so output
                                                    // frames are evenly spaced at the output interval;
                                                    // the GL block below reads this rewritten value.
                                                    decoderInfo.presentationTimeUs = encoderFrameTimeUs
                                                    if (needGlPipeline) {
                                                        decoder?.releaseOutputBuffer(outputIndex, true)
                                                        val latch = CountDownLatch(1)
                                                        handler?.post {
                                                            try {
                                                                val relativeTimeUs =
                                                                    decoderInfo.presentationTimeUs - videoExportStartTimeUs
                                                                if (relativeTimeUs < 0) {
                                                                    latch.countDown()
                                                                    return@post
                                                                }
                                                                if (surfaceTextureInput?.awaitFrame() == false) {
                                                                    latch.countDown()
                                                                    return@post
                                                                }
                                                                GLES20.glViewport(0, 0, outputWidth, outputHeight)
                                                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                                                                surfaceTextureInput?.drawFrame()
                                                                EGLExt.eglPresentationTimeANDROID(
                                                                    eglCore?.display,
                                                                    eglCore?.eglSurface,
                                                                    relativeTimeUs * 1000
                                                                )
                                                                eglCore?.swapBuffers()
                                                            } catch (e: Exception) {
                                                                Log.errorWithThrowable(
                                                                    "VideoExporter",
                                                                    "GL render error: $e",
                                                                    e
                                                                )
                                                            } finally {
                                                                latch.countDown()
                                                            }
                                                        }
                                                        latch.await()
                                                    } else {
                                                        decoder?.releaseOutputBuffer(outputIndex, true)
                                                    }
                                                    // Moves to the next output slot, one output interval
                                                    // later.
                                                    encoderFrameTimeUs += outputFrameIntervalUs
                                                } else {
                                                    decoder?.releaseOutputBuffer(outputIndex, false)
                                                }
                                            } else {
                                                decoder?.releaseOutputBuffer(outputIndex, false)
                                            }
                                            // The rate is subtracted whenever the sum reached it,
                                            // even when the frame was then dropped by the slot or
                                            // start check.
                                            dropAccumulator -= frameDropRate
                                        } else {
                                            decoder?.releaseOutputBuffer(outputIndex, false)
                                        }
                                    }
                                } else {
                                    // 补帧: 同一帧画面按目标帧间隔重复渲染
                                    upsampleAccumulatorUs += sourceFrameIntervalUs
                                    // Example, 24 fps source to 30 fps: each frame adds 41666 µs;
                                    // the first four frames each render once, leaving 8333, 16666,
                                    // 24999 and 33332 µs, and the fifth brings the sum to 74998,
                                    // renders twice and leaves 8332, giving six outputs for five
                                    // inputs.
                                    val framesToRender = (upsampleAccumulatorUs / targetFrameIntervalUs).toInt()
                                    if (framesToRender > 0) {
                                        decoder?.releaseOutputBuffer(outputIndex, true)
                                        val latch = CountDownLatch(1)
                                        handler?.post {
                                            try {
                                                // If no frame arrives within 50 ms, nothing is drawn
                                                // and this frame's interval is taken back out of the
                                                // sum.
                                                if (surfaceTextureInput?.awaitFrame(50L) == false) {
                                                    upsampleAccumulatorUs -= sourceFrameIntervalUs
                                                    latch.countDown()
                                                    return@post
                                                }
                                                // Each repeat draws the same texture again with the
                                                // next slot time; the slot moves forward even when
                                                // its time lies before the trim start, in which case
                                                // nothing is drawn.
                                                repeat(framesToRender) {
                                                    val frameTimeUs = encoderFrameTimeUs
                                                    encoderFrameTimeUs = frameTimeUs + targetFrameIntervalUs
                                                    val relativeTimeUs = frameTimeUs - videoExportStartTimeUs
                                                    if (relativeTimeUs >= 0) {
                                                        if (!syncFrameRequested) {
                                                            val params = Bundle()
                                                            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                                                            encoder?.setParameters(params)
                                                            syncFrameRequested = true
                                                        }
                                                        GLES20.glViewport(0, 0, outputWidth, outputHeight)
                                                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                                                        surfaceTextureInput?.drawFrame()
                                                        EGLExt.eglPresentationTimeANDROID(
                                                            eglCore?.display,
                                                            eglCore?.eglSurface,
                                                            relativeTimeUs * 1000
                                                        )
                                                        eglCore?.swapBuffers()
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                Log.errorWithThrowable("VideoExporter", "GL render error: $e", e)
                                            } finally {
                                                latch.countDown()
                                            }
                                        }
                                        // The loop waits until the GL thread has finished
                                        // rendering the repeats.
                                        latch.await()
                                        // Only whole output intervals are removed from the sum, so
                                        // the fraction carries into the next source frame.
                                        upsampleAccumulatorUs -= framesToRender * targetFrameIntervalUs
                                    } else {
                                        decoder?.releaseOutputBuffer(outputIndex, false)
                                    }
                                }

                                if (isEndOfStream) {
                                    // 补帧模式下把累计的剩余帧补齐后再结束编码输入
                                    if (needFpsUpsample && needGlPipeline) {
                                        // Leftover whole intervals at end-of-stream are drawn as
                                        // repeats of the last texture, with the same slot times,
                                        // before the encoder's input is closed.
                                        val remainingUs = upsampleAccumulatorUs
                                        if (remainingUs >= targetFrameIntervalUs) {
                                            val flushFrameCount = (remainingUs / targetFrameIntervalUs).toInt()
                                            Log.debug("VideoExporter", "Flush upsample tail: $flushFrameCount frames")
                                            val latch = CountDownLatch(1)
                                            handler?.post {
                                                try {
                                                    repeat(flushFrameCount) {
                                                        val frameTimeUs = encoderFrameTimeUs
                                                        encoderFrameTimeUs = frameTimeUs + targetFrameIntervalUs
                                                        val relativeTimeUs = frameTimeUs - videoExportStartTimeUs
                                                        if (relativeTimeUs >= 0) {
                                                            GLES20.glViewport(0, 0, outputWidth, outputHeight)
                                                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                                                            surfaceTextureInput?.drawFrame()
                                                            EGLExt.eglPresentationTimeANDROID(
                                                                eglCore?.display,
                                                                eglCore?.eglSurface,
                                                                relativeTimeUs * 1000
                                                            )
                                                            eglCore?.swapBuffers()
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    Log.errorWithThrowable(
                                                        "VideoExporter",
                                                        "Flush tail render error: $e",
                                                        e
                                                    )
                                                } finally {
                                                    latch.countDown()
                                                }
                                            }
                                            latch.await()
                                            upsampleAccumulatorUs = 0L
                                        }
                                    }
                                    try {
                                        // A surface-input encoder only emits end-of-stream after
                                        // this call; a failure is logged and the loop continues.
                                        encoder?.signalEndOfInputStream()
                                    } catch (e: Exception) {
                                        Log.errorWithThrowable("VideoExporter", "signalEndOfInputStream error: $e", e)
                                    }
                                }
                            } else {
                                // Frames before the trim start are returned to the decoder
                                // unrendered.
                                decoder?.releaseOutputBuffer(outputIndex, false)
                                continue
                            }
                        }
                    } catch (e: Exception) {
                        // An error while taking or passing on decoded frames reports "fail" once
                        // but keeps the loop running.
                        Log.errorWithThrowable("VideoExporter", "on dequeue output, Exception: ${e.message}", e)
                        if (!callbackSent) {
                            callbackSent = true
                            postToMainThread {
                                resultCallback?.success(mapOf("export" to "fail"))
                                File(outputPath).delete()
                            }
                        }
                    }

                    // 取出编码数据写入 muxer
                    if (!encoderDone) {
                        try {
                            lock.lock()
                            while (true) {
                                // Drains every buffer the encoder has ready; on try-again,
                                // encoderOutputInfo still holds the flags of the last buffer
                                // handled, so the end-of-stream flag is seen on the try-again that
                                // follows that buffer.
                                val encoderIndex = encoder?.dequeueOutputBuffer(encoderOutputInfo, 100L) ?: -1
                                if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    if ((encoderOutputInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        encoderDone = true
                                    }
                                    break
                                } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    // The muxer starts once the video track exists; the audio
                                    // track, if any, was added before the task began.
                                    encoder?.let { outputVideoTrackIndex = muxer.addTrack(it.outputFormat) }
                                    // The rotation hint is set only when decoder output goes
                                    // straight to the encoder, because there the frames keep the
                                    // source orientation. On the GL path, rotation is left to the
                                    // drawing, and the output width and height are swapped for 90
                                    // and 270 degrees.
                                    if (!needGlPipeline) {
                                        muxer.setOrientationHint(videoRotation)
                                    }
                                    muxer.start()
                                    muxerStarted = true
                                } else if (encoderIndex >= 0) {
                                    val encodedData = encoder?.getOutputBuffer(encoderIndex)
                                    // Output that arrives before the muxer starts is released
                                    // without writing.
                                    if (!muxerStarted) {
                                        encoder?.releaseOutputBuffer(encoderIndex, false)
                                        continue
                                    }
                                    val flags = encoderOutputInfo.flags
                                    // Codec config data is not written as a sample; its size is
                                    // set to 0 so the checks below skip it.
                                    if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                        encoderOutputInfo.size = 0
                                    }
                                    // Only the plain path carries source timestamps here; GL
                                    // frames were already stamped relative to the trim start when
                                    // drawn.
                                    if (!needGlPipeline) {
                                        val relativeTimeUs = encoderOutputInfo.presentationTimeUs - videoExportStartTimeUs
                                        if (relativeTimeUs < 0) {
                                            encoder?.releaseOutputBuffer(encoderIndex, false)
                                            continue
                                        }
                                        encoderOutputInfo.presentationTimeUs = relativeTimeUs
                                    }
                                    if (encoderOutputInfo.size > 0) {
                                        // Samples are written only after the key frame request, so
                                        // the track begins at the requested key frame.
                                        if (syncFrameRequested && (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                            muxer.writeSampleData(outputVideoTrackIndex, encodedData!!, encoderOutputInfo)
                                        }
                                    }
                                    encoder?.releaseOutputBuffer(encoderIndex, false)
                                }
                            }
                        } catch (e: Exception) {
                            Log.errorWithThrowable("VideoExporter", "on muxer, Exception: ${e.message}", e)
                            if (!callbackSent) {
                                callbackSent = true
                                postToMainThread {
                                    resultCallback?.success(mapOf("export" to "fail"))
                                    File(outputPath).delete()
                                }
                            }
                        } finally {
                            lock.unlock()
                        }
                    }

                    // 直接复制音频样本
                    if (!removeAudio && !audioDone && muxerStarted) {
                        // At the end of the track sampleTime is -1, which passes this check, and
                        // readSampleData then returns a negative size that marks audio as done.
                        if (audioExtractor.sampleTime > endTimeUs) {
                            audioDone = true
                        } else {
                            val sampleSize = audioExtractor.readSampleData(audioBuffer, 0)
                            if (sampleSize > 0) {
                                // Audio is shifted by the same start as video; samples before it,
                                // read because of the seek to a sync sample, are skipped but still
                                // advanced past.
                                audioBufferInfo.presentationTimeUs = audioExtractor.sampleTime - videoExportStartTimeUs
                                audioBufferInfo.size = sampleSize
                                audioBufferInfo.offset = 0
                                if (audioBufferInfo.presentationTimeUs >= 0) {
                                    muxer.writeSampleData(outputAudioTrackIndex, audioBuffer, audioBufferInfo)
                                }
                                audioExtractor.advance()
                            } else {
                                audioDone = true
                            }
                        }
                    }

                    // Only when the encoder has emitted end-of-stream and audio is finished are
                    // the codecs stopped, released and the loop left.
                    if (encoderDone && audioDone) {
                        try {
                            decoder?.stop()
                            decoder?.release()
                            encoder?.stop()
                            encoder?.release()
                        } catch (e: Exception) {
                            Log.errorWithThrowable("VideoExporter", "stop & release codec error", e)
                        }
                        break
                    }
                }

                // On cancellation, timeout or other early exit the codecs are released without
                // stopping.
                var success = encoderDone && audioDone
                if (!success) {
                    try {
                        decoder?.release()
                        encoder?.release()
                    } catch (e: Exception) {
                        Log.errorWithThrowable("VideoExporter", "stop & release codec error", e)
                    }
                }
                try {
                    // stop throws when the muxer never started or has no samples, which turns the
                    // export into a failure.
                    muxer.stop()
                } catch (e: Exception) {
                    // muxer 停止失败时按导出失败处理
                    success = false
                }
                try {
                    muxer.release()
                } catch (e: Exception) {
                    // 忽略 muxer 释放异常
                }
                // Success posts "success" and keeps the file; a cancelled run posts "fail",
                // deletes the file and resets the flag for the next export; another failure posts
                // "fail" only when no earlier result was sent.
                if (success) {
                    if (!callbackSent) {
                        callbackSent = true
                        postToMainThread {
                            resultCallback?.success(mapOf("export" to "success"))
                        }
                    }
                } else if (cancelled) {
                    if (!callbackSent) {
                        callbackSent = true
                        postToMainThread {
                            resultCallback?.success(mapOf("export" to "fail"))
                            File(outputPath).delete()
                        }
                    }
                    cancelled = false
                } else if (!callbackSent) {
                    callbackSent = true
                    postToMainThread {
                        resultCallback?.success(mapOf("export" to "fail"))
                    }
                }
                // The extractors, the GL thread and the encoder surface are released whatever the
                // outcome, each failure ignored on its own.
                try {
                    videoExtractor.release()
                } catch (e: Exception) {
                    // 忽略 extractor 释放异常
                }
                try {
                    audioExtractor.release()
                } catch (e: Exception) {
                    // 忽略 extractor 释放异常
                }
                try {
                    releaseGlPipeline()
                } catch (e: Exception) {
                    // 忽略 GL 线程释放异常
                }
            } catch (e: Throwable) {
                // Anything thrown outside the per-step catches posts "fail" once and deletes the
                // output file.
                Log.errorWithThrowable("VideoExporter", "export task unexpected error: $e", e)
                if (!callbackSent) {
                    callbackSent = true
                    postToMainThread {
                        resultCallback?.success(mapOf("export" to "fail"))
                        File(outputPath).delete()
                    }
                }
            } finally {
                // Posts "fail" when no result was sent yet, deleting the file only while the
                // cancel flag is still set.
                if (!callbackSent) {
                    postToMainThread {
                        resultCallback?.success(mapOf("export" to "fail"))
                        if (cancelled) {
                            File(outputPath).delete()
                        }
                    }
                }
                // Marks the instance idle and clears exportFuture, so a later cancel() releases
                // resources itself.
                finished = true
                exportFuture = null
            }
        })
    }

    companion object
}

/**
 * The export's init failure as the plug-in reports it; a codec that could not get its resources (MediaCodec error
 * -12) gets its own kind, as the preview's decoder does.
 */
private fun wrapInitError(e: Exception): ExportVideoInitException = when (e) {
    is ExportVideoInitException -> e
    is MediaCodec.CodecException -> if (e.errorCode == -12) {
        // The message shows the error code as an unsigned hex value, so -12 is printed as
        // 0xfffffff4.
        ExportVideoDecoderResourceExhaustedException(
            errorCode = e.errorCode,
            detailMessage = "MediaCodec configure failed during export (error=0x${e.errorCode.toUInt().toString(16)}).",
            cause = e
        )
    } else {
        // Other codec errors and all other exceptions become a generic init exception, using the
        // exception's message or a fixed fallback text.
        ExportVideoInitException(e.message ?: "Failed to initialize video export.", e)
    }
    else -> ExportVideoInitException(e.message ?: "Failed to initialize video export.", e)
}
