/*
 * Decodes the first video track of a file, asset or content URI into the SurfaceTexture it is
 * given, one target timestamp at a time. Construction opens the track, starts a callback thread
 * for HDR streams and configures a MediaCodec. SDR output goes straight to a Surface over the
 * texture, while HDR output goes through HdrToSdrRenderer, which draws each frame on that thread.
 * extractFrame2 feeds one sample and records at most one decoded buffer index with its PTS in
 * pendingOutputs, and decodeFrameAt renders or drops those buffers against a target time. seekTo
 * combines flush, an extractor seek and repeated feeding, and stopDecoder/restartDecoder tear the
 * codec down and rebuild it from the stored format.
 */
package com.example.pf_flutter_video_player.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import com.example.pf_flutter_video_player.PfVideoPlayerPlugin
import com.example.pf_flutter_video_player.player.egl.EGLColorTransfer
import com.pf.common.utility.Log
import app.common.util.LockUtils
import app.common.util.MediaUtils
import player.render.HdrToSdrRenderer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs

/**
 * Construction either leaves a started decoder or throws a VideoDecoderInitException; when the
 * source has no video track, the instance stays in the released state with no codec.
 */
@Suppress("unused", "LocalVariableName")
class VideoFrameDecoder(private val context: Context, private val path: String, private val texture: SurfaceTexture) {

    private val logTag = "PfVideoDecoder"
    /**
     * Each dequeue waits at most 1 ms, so one extractFrame2 call blocks for about 2 ms at most.
     */
    private val TIMEOUT_US = 1000L
    private var extractor = MediaExtractor()
    /**
     * Holds the selected track's format, or null when there is none; restartDecoder rebuilds the
     * codec from it.
     */
    private var mediaFormat: MediaFormat? = null
    /**
     * Null after stopDecoder, release or a failed init; every call goes through ?., so it becomes
     * a no-op while the codec is null.
     */
    private var codec: MediaCodec? = null
    private var outputSurface: Surface? = null
    /**
     * Reused for every dequeueOutputBuffer call, which always runs under both locks.
     */
    private val bufferInfo = MediaCodec.BufferInfo()

    var fps = 0.0
        private set
    /**
     * Microseconds per frame, derived from fps; it sets the half-frame match window in
     * decodeFrameAt.
     */
    var frameIntervalUs: Long = 0
        private set
    var videoWidth: Int = 0
        private set
    var videoHeight: Int = 0
        private set
    var durationUs: Long = 0
        private set
    /**
     * Bounds the number of batches in seekTo together with seekBatchLimit.
     */
    private var totalFrames: Int = 0
    /**
     * Chooses between direct configuration and the handler-thread HDR path in initDecoder.
     */
    private var isHdr = false

    /**
     * [released] can be written from multiple threads.
     */
    private var released = AtomicBoolean(true)

    /**
     * [paused] can be written from multiple threads.
     */
    private var paused = AtomicBoolean(true)

    /**
     * Methods that take both locks always list extractorLock first and codecLock second.
     */
    private val codecLock = ReentrantLock()
    private val extractorLock = ReentrantLock()

    /**
     * Holds indices of buffers still owned by the codec, keyed by index, with -1 marking end of
     * stream. Iteration follows insertion order, the default for mutableMapOf. The map has no
     * synchronization of its own and is touched under extractorLock. It must be cleared whenever
     * the codec is flushed, stopped or released, because those calls invalidate every index.
     */
    val pendingOutputs = mutableMapOf<Int, Long>()  // decoder output index -> PTS

    /**
     * Set only once the HDR configure runnable has started the codec. extractFrame2 and flush
     * check it only for HDR streams, which must not touch the codec before that point.
     */
    private var decoderRunning = AtomicBoolean(false)

    /**
     * Caps the number of batches, not of samples; each batch feeds up to batchSize samples.
     */
    private val seekBatchLimit = 1000  // max seek attempts
    private val batchSize = 4

    // HDR-to-SDR transfer renderer
    private var mHDR2SDRTransfer: HdrToSdrRenderer? = null

    // SurfaceTexture & handler for EGL callback thread
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Exists only for HDR streams; it carries the configure runnable and every frame-available
     * callback.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * [decoderStopped] can be written from multiple threads.
     */
    private var decoderStopped = AtomicBoolean(false)

    /**
     * Checks if any decoded frames are still waiting to be rendered or dropped.
     */
    fun hasPendingOutputs(): Boolean {
        return pendingOutputs.isNotEmpty()
    }

    /**
     * The order matters. openVideoTrack sets isHdr, startFrameThread needs isHdr to create the
     * handler, and initDecoder posts to that handler.
     */
    init {
        mediaFormat = openVideoTrack()
        startFrameThread()
        val mediaFormat = mediaFormat
        if (mediaFormat != null) {
            try {
                // For HDR streams this only posts the configuration, so an exception thrown later
                // inside that runnable surfaces on the handler thread, not here.
                initDecoder(mediaFormat)
            } catch (e: Exception) {
                // initDecoder has already freed the codec and surfaces, so only the thread and the
                // extractor are left to free before rethrowing.
                handlerThread?.quitSafely()
                extractor.release()
                throw e
            }
            // Cleared only after a successful init, which leaves a track-less instance permanently
            // released.
            released.set(false)
        }
    }

    fun setPlaying(isPlay: Boolean) {
        // This is a no-op unless stopDecoder ran, so playing or pausing after a stop brings the
        // codec back first.
        restartDecoder()
        paused.set(!isPlay)
    }

    fun release() {
        // Set before taking the locks, so loops in seekTo, decodeFrameAt and onFrameAvailable stop
        // at their next check.
        released.set(true)
        handlerThread?.quitSafely()
        LockUtils.withLocks(listOf(extractorLock, codecLock), tag = "VideoDecoderRelease") {
            try {
                try {
                    // stop is wrapped separately, so a failing stop still lets the release steps
                    // below run.
                    codec?.stop()
                } catch (t: Exception) {
                    Log.wtfWithThrowable(logTag, "release stop exception: $t", t)
                }
                // Cleared before the codec is released, since its indices are meaningless
                // afterwards.
                pendingOutputs.clear()
                extractor.release()
                codec?.release()
                codec = null
                decoderRunning.set(false)
                mHDR2SDRTransfer?.release()
                // The listener is detached first so that no callback reaches a texture that is
                // being released.
                surfaceTexture?.setOnFrameAvailableListener(null)
                surfaceTexture?.release()
                outputSurface?.release()
                outputSurface = null
                mHDR2SDRTransfer = null
                surfaceTexture = null
            } catch (t: Exception) {
                Log.wtfWithThrowable(logTag, "release exception: $t", t)
            }
        }
        // Drops queued messages such as a configure runnable that has not run yet.
        handler?.removeCallbacksAndMessages(null)
        mHDR2SDRTransfer?.detachCurrent()
    }

    /**
     * First checks the outputs already decoded, then flushes and feeds from the previous sync
     * sample. For example, at 30 fps with a target of 1,000,000 µs and a sync sample at 0, batches
     * of 4 samples are fed. decodeFrameAt drops outputs before the target and renders the one
     * within ±16,666 µs.
     */
    fun seekTo(position: Long) {
        if (decoderStopped.get()) {
            restartDecoder()
        }
        val result = decodeFrameAt(position)
        // A buffered frame already matches, so no flush or seek is needed.
        if (result == 1) return
        flush()
        extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

        var attempts = 0
        var success = false

        // Runs at most min(totalFrames, 1000) batches, and none when totalFrames is 0.
        while (!success && attempts < minOf(totalFrames, seekBatchLimit)) {
            for (i in 0 until batchSize) {
                if (released.get()) return

                // Samples at or past durationUs are not fed. After the last sample, sampleTime is
                // -1, which still passes, so extractFrame2 then queues end of stream.
                if (extractor.sampleTime < durationUs && !extractFrame2()) {
                    Log.error(logTag,"Seek failed: extractFrame() returned false, attempts=$attempts, batchIndex=$i, target=$position")
                    return
                }
            }

            // -1 means end of stream was consumed for a target at or past the duration, so further
            // feeding is pointless.
            when (decodeFrameAt(position)) {
                1 -> success = true
                -1 -> break
            }

            attempts++
        }
    }

    /**
     * Rebuilds only the codec and its surfaces from mediaFormat, keeping the extractor position.
     * On failure decoderStopped stays true, so a later call tries again.
     */
    fun restartDecoder() {
        if (!decoderStopped.get()) return
        LockUtils.withLocks(listOf(extractorLock, codecLock), tag = "VideoDecoderReStartDecoder") {
            try {
                initDecoder(mediaFormat) // recreate codec + surface
                decoderStopped.set(false)
            } catch (t: Exception) {
                Log.wtfWithThrowable(logTag, "re-start decoder exception: $t", t)
            }
        }
    }

    /**
     * Frees the codec and HDR renderer but keeps the extractor and format. Until restartDecoder
     * runs, extractFrame2 returns false and flush returns early.
     */
    fun stopDecoder() {
        LockUtils.withLocks(listOf(extractorLock, codecLock), tag = "VideoDecoderStopDecoder") {
            try {
                decoderStopped.set(true)
                decoderRunning.set(false)

                mHDR2SDRTransfer?.release()
                mHDR2SDRTransfer = null

                codec?.stop()
                pendingOutputs.clear()
                codec?.release()
                codec = null
            } catch (t: Exception) {
                Log.wtfWithThrowable(logTag, "stop decoder exception: $t", t)
            }
        }
    }

    fun updateTotalFrames() {
        // Example: 10,000,000 µs / 33,333 µs gives 300 frames.
        totalFrames = (durationUs / frameIntervalUs).toInt()
    }

    /**
     * Returns 1 when a buffer matched and was rendered, -1 when end of stream was rendered, and 0
     * otherwise. Buffers that are neither matched nor stale stay pending for later calls.
     */
    fun decodeFrameAt(time: Long): Int {
        var reachedEnd = false
        var matched = false

        LockUtils.withLocks(listOf(extractorLock), tag = "VideoDecoderDecodeFrame") {
            try {
                val iter = pendingOutputs.iterator()
                while (iter.hasNext()) {
                    if (released.get()) break
                    val (index, pts) = iter.next()
                    // Handle EOS marker
                    if (time >= durationUs && pts == -1L) {
                        codec?.releaseOutputBuffer(index, true)
                        iter.remove()
                        reachedEnd = true
                        continue
                    }
                    // Found matching frame
                    if (!matched && abs(pts - time) < frameIntervalUs * 0.5) {
                        codec?.releaseOutputBuffer(index, true)
                        iter.remove()
                        matched = true
                        continue
                    }

                    // Drop stale frames
                    if ((pts != -1L && time > pts) || (extractor.sampleTime != -1L && extractor.sampleTime < pts)) {
                        codec?.releaseOutputBuffer(index, false)
                        iter.remove()
                    }
                }
            } catch (e: Error) {
                Log.wtfWithThrowable(logTag, "decode error: $e", e)
            } catch (e: Exception) {
                Log.wtfWithThrowable(logTag, "decode exception: $e", e)
            }
        }

        return when {
            reachedEnd -> -1
            matched -> 1
            else -> 0
        }
    }

    /**
     * Performs one decode step: it queues at most one input sample and records at most one output
     * buffer. It returns true whenever no exception occurred, even if nothing was dequeued, and
     * false when released, stopped, or when HDR configuration has not finished.
     */
    fun extractFrame2(): Boolean {
        if (released.get() || decoderStopped.get()) return false

        if (isHdr && !decoderRunning.get()) return false

        var success = false

        LockUtils.withLocks(listOf(extractorLock, codecLock), tag = "VideoDecoderExtractFrame") {
            try {
                // A negative index means the codec has no free input buffer within the timeout, or
                // that the codec is null.
                var inputIndex = codec?.dequeueInputBuffer(TIMEOUT_US)?:-1
                if (inputIndex >= 0) {
                    val inputBuffer = codec?.getInputBuffer(inputIndex)
                    val sampleSize = extractor.readSampleData(inputBuffer!!, 0)
                    // readSampleData returns a non-positive size when the track has no more
                    // samples, so end of stream is queued instead.
                    if (sampleSize > 0) {
                        codec?.queueInputBuffer(
                            inputIndex, 0, sampleSize,
                            extractor.sampleTime, 0
                        )
                        extractor.advance()
                    } else {
                        codec?.queueInputBuffer(
                            inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                    }
                }

                // Negative status codes are ignored, such as try-again or format-changed; only
                // real buffer indices are recorded.
                var outputIndex = codec?.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)?:-1
                if (outputIndex >= 0) {
                    // Flags are compared for equality, so end of stream is recognised only when it
                    // is the sole flag set.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        pendingOutputs[outputIndex] = -1L
                    } else {
                        pendingOutputs[outputIndex] = bufferInfo.presentationTimeUs
                    }
                }
                success = true
            } catch (e: Error) {
                Log.wtfWithThrowable(logTag, "extract error: $e", e)
            } catch (e: Exception) {
                Log.wtfWithThrowable(logTag, "extract exception: $e", e)
            }
        }

        return success
    }

    /**
     * Uses its own extractor so the decoding extractor's position is untouched. It reads every
     * sample timestamp, so its cost grows with the sample count. On failure fps and durationUs
     * keep their previous values.
     */
    fun calculateFpsFromExtractor(path: String) {
        val extractor = MediaExtractor()

        try {
            when {
                path.startsWith("assets://") -> {
                    val assetPath = path.replace("assets://", "")
                    PfVideoPlayerPlugin.context.assets?.openFd(assetPath)?.use {
                        extractor.setDataSource(it)
                    }
                }
                path.startsWith("/") -> extractor.setDataSource(path)
                else -> extractor.setDataSource(context, Uri.parse(path), null)
            }

            var format: MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("video/") == true) {
                    extractor.selectTrack(i)
                    break
                }
            }

            val timestamps = mutableListOf<Long>()
            while (extractor.sampleTime != -1L) {
                timestamps.add(extractor.sampleTime)
                extractor.advance()
            }

            // Try to read the frame rate directly from the format
            fps = when {
                format?.containsKey(MediaFormat.KEY_FRAME_RATE) == true ->
                    format.getInteger(MediaFormat.KEY_FRAME_RATE).toDouble()

                // The mean of consecutive deltas telescopes to (last - first) / (n - 1), so sample
                // order does not matter. For example, 0, 33,333 and 66,666 give 33,333 µs, which
                // is 30.0 fps.
                timestamps.size >= 2 -> {
                    val deltas = timestamps.zipWithNext { a, b -> b - a }
                    val avgDeltaUs = deltas.average()
                    if (avgDeltaUs > 0) 1_000_000.0 / avgDeltaUs else 0.0
                }

                else -> 0.0
            }
            // Falls back to the timestamp of the last sample read.
            durationUs = if (format?.containsKey(MediaFormat.KEY_DURATION) == true) {
                format.getLong(MediaFormat.KEY_DURATION)
            } else {
                timestamps.lastOrNull() ?: 0L
            }

        } catch (t: Exception) {
            Log.wtfWithThrowable(logTag, "[calculateFPSFromMediaExtractor] exception: $t", t)
            t.printStackTrace()
        } finally {
            extractor.release()
        }
    }

    /**
     * Discards all queued input and output, so every pending index is dropped too. Callers must
     * reposition the extractor afterwards, as seekTo does.
     */
    fun flush() {
        if (released.get() || decoderStopped.get()) return
        if (isHdr && !decoderRunning.get()) return
        LockUtils.withLocks(listOf(extractorLock, codecLock)) {
            codec?.flush()
            pendingOutputs.clear()
        }
    }

    /**
     * Returns a Runnable that sets up the HDR-to-SDR renderer and configures
     * the decoder with the given [MediaFormat].
     */
    private fun createConfigureRunnable(mediaFormat: MediaFormat): Runnable {
        // Runs on the handler thread, where the renderer's EGL setup happens. The frame-available
        // listener is bound to the same handler, so drawing stays on one thread.
        return Runnable {
            val rotationDegrees = if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                mediaFormat.getInteger(MediaFormat.KEY_ROTATION)
            } else {
                0
            }

            // Get color transfer from MediaFormat
            val colorTransfer = MediaUtils.getColorTransfer(mediaFormat)

            // The codec may have been stopped or released between posting and running.
            if (codec == null) return@Runnable

            // 1) Initialize mHDR2SDRTransfer
            mHDR2SDRTransfer = HdrToSdrRenderer()

            // 2) Create input SurfaceTexture (for decoder output)
            val videoSize = Size(videoWidth, videoHeight)
            // Only HLG selects HLG; every other transfer, including an unknown one, uses ST2084.
            val eglColorSpace = if (colorTransfer != null && colorTransfer == MediaFormat.COLOR_TRANSFER_HLG) {
                EGLColorTransfer.HLG
            } else {
                EGLColorTransfer.ST2084
            }
            surfaceTexture = mHDR2SDRTransfer!!.createFromAssets(context, texture, videoSize, rotationDegrees, eglColorSpace)
            surfaceTexture?.setOnFrameAvailableListener({ onFrameAvailable(it) }, handler)
            outputSurface = Surface(surfaceTexture)

            // 3) Configure decoder
            codec?.configure(mediaFormat, outputSurface, null, 0)
            codec?.start()

            // 4) Mark decoder as running
            decoderRunning.set(true)
        }
    }

    /**
     * Called for each buffer released with render=true on the HDR path. makeCurrent must come
     * before updateTexImage, which needs the context current on this thread.
     */
    private fun onFrameAvailable(st: SurfaceTexture) {
        try {
            if (!released.get()) {
                // Make the EGL context current
                mHDR2SDRTransfer?.makeCurrent()

                // Update the texture image with the latest decoder frame
                surfaceTexture?.updateTexImage()

                // Render the frame
                mHDR2SDRTransfer?.draw()
            }
        } catch (throwable: Exception) {
            Log.wtfFromThrowable("EGL Error: ${throwable.message}", throwable)
        }
    }

    /**
     * Creates and configures a [MediaCodec] decoder using the given [MediaFormat].
     */
    fun initDecoder(mediaFormat: MediaFormat?) {
        // Thrown before the try, so this exception reaches the caller without going through
        // asInitException.
        if (mediaFormat == null || texture == null) {
            Log.debug(logTag, "initDecoder: mediaFormat or texture is null")
            throw IllegalArgumentException("mediaFormat or texture is null")
        }

        try {
            val mimeType = mediaFormat.getString(MediaFormat.KEY_MIME)
            if (mimeType.isNullOrEmpty()) {
                throw IllegalArgumentException("MIME type is null")
            }

            codec = MediaCodec.createDecoderByType(mimeType)

            // The HDR path returns as soon as the runnable is posted. The codec exists but is not
            // started until decoderRunning becomes true.
            if (isHdr) {
                // HDR → configure on the frame-available handler thread
                handler?.post(createConfigureRunnable(mediaFormat))
            } else {
                // Non-HDR → configure directly
                outputSurface?.release()
                outputSurface = Surface(texture)
                Log.debug(
                    logTag,
                    "initDecoder: configuring decoder with format=$mediaFormat, isHDR=$isHdr, surface=$outputSurface"
                )

                codec?.configure(mediaFormat, outputSurface, null, 0)
                codec?.start()

                Log.debug(logTag, "initDecoder: decoder started successfully")
            }
        } catch (e: Exception) {
            Log.debug(
                logTag,
                "initDecoder failed. mediaFormat: $mediaFormat, isHDR: $isHdr, surface=$outputSurface, e: $e"
            )

            try {
                outputSurface?.release()
            } catch (ex: Exception) {
                Log.debug(logTag, "Exception during surface.release(): $ex")
            }

            try {
                codec?.release()
            } catch (ex: Exception) {
                Log.debug(logTag, "Exception during decoder.release(): $ex")
            }
            codec = null

            try {
                mHDR2SDRTransfer?.release()
            } catch (ex: Exception) {
                Log.debug(logTag, "Exception during mHDR2SDRTransfer.release(): $ex")
            }
            mHDR2SDRTransfer = null

            // Turns the failure into a VideoDecoderInitException, using the resource-exhausted
            // form for MediaCodec error -12.
            throw e.asInitException()
        }
    }

    /**
     * Selects the first track whose MIME starts with "video/" and reports its size after rotation.
     * For example, a 1920x1080 track rotated 90° gives width 1080 and height 1920. It returns
     * null, with the extractor released, when no such track exists.
     */
    fun openVideoTrack(): MediaFormat? {
        when {
            path.startsWith("assets://") -> {
                val assetPath = path.replace("assets://", "")
                PfVideoPlayerPlugin.context.assets?.openFd(assetPath)?.use { fd ->
                    extractor.setDataSource(fd)
                }
            }
            path.startsWith("/") -> extractor.setDataSource(path)
            else -> extractor.setDataSource(context, Uri.parse(path), null)
        }

        // Track selection
        var format: MediaFormat? = null
        var videoTrackIndex = -1
        for (i in 0 until extractor.trackCount) {
            format = extractor.getTrackFormat(i)
            // Tracks without a MIME type are skipped.
            val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
            if (mime.startsWith("video/")) {
                videoTrackIndex = i
                Log.debug(logTag, "video mime: $mime, video format: $format")
                // Swap width and height for videos rotated by 90 or 270 degrees
                val rotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) format.getInteger(MediaFormat.KEY_ROTATION) else 0
                videoWidth = if (rotation == 90 || rotation == 270) format.getInteger(MediaFormat.KEY_HEIGHT) else format.getInteger(MediaFormat.KEY_WIDTH)
                videoHeight = if (rotation == 90 || rotation == 270) format.getInteger(MediaFormat.KEY_WIDTH) else format.getInteger(MediaFormat.KEY_HEIGHT)
                // Both keys are required here; otherwise calculateFpsFromExtractor derives the two
                // values by scanning the whole track.
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE) &&
                    format.containsKey(MediaFormat.KEY_DURATION)
                ) {
                    fps = format.getInteger(MediaFormat.KEY_FRAME_RATE).toDouble()
                    durationUs = format.getLong(MediaFormat.KEY_DURATION)
                } else {
                    calculateFpsFromExtractor(path)
                }

                isHdr = MediaUtils.isHdrVideo(format)
                break
            }
        }

        if (videoTrackIndex == -1) {
            extractor.release()
            return null
        }

        // Compute frame interval
        frameIntervalUs = (1 / fps * 1_000_000).toLong()

        // Select track
        extractor.selectTrack(videoTrackIndex)
        updateTotalFrames()
        // Positions the extractor at the start of the file so the first extractFrame2 begins from
        // a sync sample.
        extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        return format
    }

    /**
     * Starts a HandlerThread for SurfaceTexture callbacks if HDR is enabled.
     */
    fun startFrameThread() {
        // Must run after openVideoTrack has set isHdr. SDR streams get no thread, and handler
        // stays null.
        if (isHdr && handlerThread == null) {
            val thread = HandlerThread("FrameAvailableThread").also { it.start() }
            handlerThread = thread
            handler = Handler(thread.looper)
        }
    }

}
