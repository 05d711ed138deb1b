/*
 * Plays one or two videos in step, with audio taken from the first file, and reports progress to a
 * Flutter event sink. open builds the decoders and primes them through prepare; play starts three
 * IO coroutine loops: one feeds samples to the decoders, one renders frames and advances the
 * position, and one decodes audio. pause cancels those loops. Seeks pass through a conflated
 * channel to a single seek coroutine. The atomic flags paused, seeking, seekRequested and released
 * are shared by all loops and decide when each loop idles or stops. Export is handed to a
 * VideoExporter.
 */
package com.example.pf_flutter_video_player.player

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.example.pf_flutter_video_player.PfVideoPlayerPlugin
import com.example.pf_flutter_video_player.exporter.ExportVideoInitException
import com.pf.common.utility.Log
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import video.export.VideoExporter

class PfVideoPlayer {
    companion object

    val TAG : String = "PfVideoPlayer"
    private var videoTrack: VideoFrameDecoder? = null
    /**
     * Optional second decoder that renders into the second texture at the same position as the
     * first.
     */
    private var secondVideoTrack: VideoFrameDecoder? = null
    private var audioTrack: AudioDecoder? = null
    /**
     * Set by probing the first path in open; it decides whether the audio loop runs and whether
     * position follows the audio clock.
     */
    private var hasAudio = false

    private var mediaTime: Long = 0
    /**
     * Playback position in microseconds; it drives decodeFrameAt and the progress events.
     */
    private var position: Long = 0

    /**
     * Set true once prepare finishes, even when priming threw.
     */
    private var ready = false

    /**
     * Length in microseconds; with two videos it is the shorter of the two.
     */
    private var duration: Long = 0
    private var videoFrames: Long = 0
    private var exporter: VideoExporter? = null

    /**
     * A fresh scope is made each time a loop starts; null means the loop is not running, which the
     * start functions check to avoid starting it twice.
     */
    private var mediaTimeJob: CoroutineScope? = null
    private var cancelJob: CoroutineScope? = null
    private var audioJob: CoroutineScope? = null
    private var extractJob: CoroutineScope? = null
    private var seekJob: CoroutineScope? = null

    private var paused: AtomicBoolean = AtomicBoolean(true)
    /**
     * Raised by seekTo before a request is queued; the extract and audio loops idle while it is
     * set.
     */
    private var seekRequested: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts true, so the first open skips release and seekTo before open answers false.
     */
    private var released: AtomicBoolean = AtomicBoolean(true)
    private var seeking: AtomicBoolean = AtomicBoolean(false)

    private var progressListener: EventChannel.EventSink? = null
    /**
     * Conflated, so only the newest pending seek request is kept.
     */
    private var seekChannel: Channel<Pair<Long, MethodChannel.Result>> = Channel(Channel.CONFLATED)

    fun isReady(): Boolean { return ready }
    /**
     * Opens a temporary extractor with the same path forms the decoders accept and reports whether
     * any track's MIME starts with audio/. Any exception yields false, and the extractor is
     * released in every case.
     */
    private fun hasAudioTrack(context: Context, path: String): Boolean {
        val extractor = MediaExtractor()
        return try {
            when {
                path.startsWith("assets://") -> {
                    val assetPath = path.replace("assets://", "")

                    // Asset paths are opened through the plugin's stored context, not the context
                    // argument.
                    val assetManager = PfVideoPlayerPlugin.context.assets;
                    val fileDescriptor = assetManager?.openFd(assetPath)
                    fileDescriptor?.use {
                        extractor.setDataSource(it)
                    }
                }
                path.startsWith("/") -> {
                    extractor.setDataSource(path)
                }
                else -> {
                    extractor.setDataSource(context, Uri.parse(path), null)
                }
            }
            // Example: with tracks video/avc and audio/mp4a-latm the index is 1, so the result is
            // true; with no audio track it falls back to -1.
            val audioIndex = (0 until extractor.trackCount).firstOrNull {
                val mime = extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)
                mime?.startsWith("audio/") == true
            } ?: -1
            audioIndex != -1
        } catch (e: Exception) {
            Log.wtfWithThrowable(TAG, "hasAudio exception: $e", e)
            false
        } finally {
            extractor.release()
        }
    }
    fun isPlaying(): Boolean { return !paused.get() }

    /**
     * Loops are cancelled before the flags and decoders are switched to not playing.
     */
    fun pause() {
        cancelJobs()
        paused.set(true)
        videoTrack?.setPlaying(false)
        secondVideoTrack?.setPlaying(false)
        audioTrack?.setPlaying(false)
    }

    fun play() {
        // Each loop start is a no-op if that loop is already running, so calling play twice does
        // not duplicate work.
        startDecoding()
        paused.set(false)
        videoTrack?.setPlaying(true)
        secondVideoTrack?.setPlaying(true)
        audioTrack?.setPlaying(true)

    }

    /**
     * Returns early when already released. Closing the channel ends the seek loop, which is why
     * open must create a new channel.
     */
    fun release() {
        if (released.get()) return
        pause()
        released.set(true)
        exporter?.cancel()
        seekChannel.close()
        seekJob?.cancel()
        videoTrack?.release()
        secondVideoTrack?.release()
        audioTrack?.release()
        videoTrack = null
        secondVideoTrack = null
        audioTrack = null
    }

    /**
     * Pumps extraction until both decoders report pending output; a null decoder compares as not
     * false and does not hold the loop. Then frame 0 is decoded so the first picture shows before
     * play.
     */
    private fun prepare() {
        try {
            while (videoTrack?.hasPendingOutputs() == false || secondVideoTrack?.hasPendingOutputs() == false) {
                videoTrack?.extractFrame2()
                secondVideoTrack?.extractFrame2()
                audioTrack?.extractFrame()
            }
            videoTrack?.decodeFrameAt(0)
            secondVideoTrack?.decodeFrameAt(0)
        } catch (e: Exception) {
            Log.wtfWithThrowable(TAG, "ready exception: $e", e)
        } finally {
            ready = true
        }
    }

    /**
     * Posts to the main looper, because Flutter event sinks must be called on the platform thread.
     */
    private fun Runnable.runOnMain() {
        Handler(Looper.getMainLooper()).post(this)
    }

    /**
     * When not released, the Result is answered later by the seek loop. A loop is started only if
     * none is running; a running loop picks up the new request.
     */
    fun seekTo(position: Long, result: MethodChannel.Result) {
        if (released.get()) {
            result.success(false)
            return
        }
        seekRequested.set(true)
        seekChannel.trySend(Pair(position, result))
        if (!seeking.get() && seekJob == null) {
            startSeekThread()
        }
    }

    /**
     * Drains the channel. For each request it seeks audio and both videos, sets position, posts
     * progress and answers true. It stops when the channel is empty instead of suspending.
     */
    private fun startSeekThread() {
        seekJob = CoroutineScope(Dispatchers.IO)
        seekJob?.launch {
            try {
                seeking.set(true)
                while (true) {
                    try {
                        val result = seekChannel.tryReceive()
                        // tryReceive fails when the channel is empty and reports closed after
                        // release, and both cases end the loop.
                        if (result.isClosed || result.isFailure) break
                        val data = result.getOrNull()
                        if (released.get()) break

                        if (data != null) {
                            val (seekTime, result) = data
                            audioTrack?.seekTo(seekTime)
                            videoTrack?.seekTo(seekTime)
                            secondVideoTrack?.seekTo(seekTime)

                            // Example: a seek to 5_000_000 with duration 10_000_000 reports
                            // progress 0.5.
                            position = seekTime
                            mediaTime = seekTime
                            Runnable {
                                getProgressListener()?.success(
                                    mapOf(
                                        "progress" to seekTime/duration.toDouble()
                                    )
                                )
                            }.runOnMain()
                            result.success(true)
                            Log.info(TAG, "seek end: $seekTime")
                        }

                        // Breaking here lets the coroutine finish; a request arriving after this
                        // check is handled in finally.
                        if (seekChannel.isEmpty) break
                    } catch (e: CancellationException) {
                        Log.wtfWithThrowable(TAG, "[SeekThread] exception: $e", e)
                        break
                    } catch (e: Exception) {
                        Log.wtfWithThrowable(TAG, "[SeekThread] exception: $e", e)
                        break
                    }
                }
            } finally {
                Log.info(TAG, "seek task end")
                seeking.set(false)
                seekRequested.set(false)
                // Cancels this coroutine's own scope and clears it so seekTo can start a new loop.
                seekJob?.cancel()
                seekJob = null
                // Covers a request sent while seeking was still true: seekTo then did not start a
                // loop, so one is restarted here.
                if (!released.get() && !seekChannel.isEmpty) {
                    seekRequested.set(true)
                    startSeekThread()
                }
            }
        }
    }

    fun getProgressListener(): EventChannel.EventSink? {
        return progressListener
    }

    fun setProgressListener(listener: EventChannel.EventSink?) {
        progressListener = listener
    }
    fun setMuted(isMuted: Boolean) {
        audioTrack?.setMuted(isMuted)
    }

    @Throws(VideoDecoderInitException::class, IOException::class)
    fun open(context: Context, videoPaths: List<String>, texture1: SurfaceTexture, texture2: SurfaceTexture?) {
        if (!released.get()) {
            release()
        }

        videoTrack = VideoFrameDecoder(context, videoPaths[0], texture1)
        duration = videoTrack!!.durationUs

        if (videoPaths.size > 1 && texture2 != null) {
            secondVideoTrack = VideoFrameDecoder(context, videoPaths[1], texture2)
            // Example: 10_000_000 and 8_000_000 give a duration of 8_000_000.
            duration = min(duration, secondVideoTrack!!.durationUs)
        }

        hasAudio = hasAudioTrack(context, videoPaths[0])

        if (hasAudio) {
            audioTrack = AudioDecoder(context, videoPaths[0])
        }
        videoFrames = videoTrack!!.frameIntervalUs

        position = 0
        mediaTime = 0

        released.set(false)
        // Clears seek state left over from the previous session so the first seekTo starts a fresh
        // loop.
        seekJob = null
        seeking.set(false)
        seekRequested.set(false)
        if (seekChannel.isClosedForSend) {
            seekChannel = Channel(Channel.CONFLATED)
        }

        prepare()
    }

    /**
     * Each tick renders frames at position, posts progress, waits 33 ms and then advances
     * position. Ticks are skipped while paused or while seeking.
     */
    private fun startMediaTimeThread() {
        if (mediaTimeJob != null) {
            return
        }
        mediaTimeJob = CoroutineScope(Dispatchers.IO)
        mediaTimeJob?.launch {
            try {
                while (true) {
                    if (released.get()) break
                    ensureActive()
                    if (paused.get() || seeking.get()) continue

                    // A missing decoder counts as 1, so only a real -1 from either decoder sends
                    // onPlayToEndTime.
                    val result = videoTrack?.decodeFrameAt(position) ?: 1
                    val secondResult = secondVideoTrack?.decodeFrameAt(position) ?: 1

                    Runnable {
                        getProgressListener()?.success(
                            mapOf(
                                "progress" to position/duration.toDouble()
                            )
                        )
                    }.runOnMain()
                    if (result == -1 || secondResult == -1) {
                        Runnable {
                            getProgressListener()?.success(
                                mapOf(
                                    "onPlayToEndTime" to true
                                )
                            )
                        }.runOnMain()
                    }
                    delay(33)

                    if (hasAudio) {
                        // With audio, position follows the audio render position. Once that passes
                        // duration and audio has ended, position rewinds to 0, audio is flushed
                        // and the end is reported.
                        val mediaPosition = audioTrack?.getRenderPositionUs() ?: 0
                        if (mediaPosition > duration && audioTrack?.isEndOfStream() == true) {
                            position = 0
                            audioTrack?.flush()
                            Runnable {
                                getProgressListener()?.success(
                                    mapOf(
                                        "onPlayToEndTime" to true
                                    )
                                )
                            }.runOnMain()
                        } else if (audioTrack?.isEndOfStream() == true) {
                            // Audio has ended but is not yet past duration, so position steps by
                            // 33333 µs, like the silent branch.
                            position += 1000000 / 30
                            if ((position % 100000).toInt() == 99999) {
                                position++
                            }
                        } else {
                            position = mediaPosition
                        }
                    } else {
                        position += 1000000 / 30
                        // Example: 0 → 33333 → 66666 → 99999, which bumps to 100000, so every
                        // three ticks land on an exact 100 ms boundary.
                        if ((position % 100000).toInt() == 99999) {
                            position++
                        }
                    }
                }
            } catch (e: CancellationException) {
                // 작업 취소 처리
                Log.infoWithThrowable(TAG, "Coroutine job was canceled: $e", e)
            } catch (e: Exception) {
                Log.wtfWithThrowable(TAG, "video decode exception: $e", e)
            }
        }
    }

    /**
     * Decodes audio continuously while not paused and no seek is requested; only positive return
     * values are stored in mediaTime.
     */
    private fun startAudioThread() {
        if (audioJob != null) {
            return
        }
        audioJob = CoroutineScope(Dispatchers.IO)
        audioJob?.launch {
            try {
                while (true) {
                    if (released.get()) break
                    ensureActive()
                    if (paused.get() || seekRequested.get()) continue
                    val ret = audioTrack?.decodeFrame()
                    mediaTime = if(ret != null && ret > 0) ret else mediaTime
                }
            } catch (e: CancellationException) {
                // 작업 취소 처리
                Log.infoWithThrowable(TAG, "Coroutine job was canceled: $e", e)
            } catch (e: Exception) {
                Log.wtfWithThrowable(TAG, "audio decode exception: $e", e)
            }
        }
    }

    /**
     * Nulls each scope after cancelling it so the start functions make new ones. The seek loop is
     * not touched.
     */
    private fun cancelJobs() {
        extractJob?.cancel()
        extractJob = null
        mediaTimeJob?.cancel()
        mediaTimeJob = null
        cancelJob?.cancel()
        cancelJob = null
        audioJob?.cancel()
        audioJob = null
    }

    private fun startDecoding() {
        // 비디오 디코딩 작업 시작
        startExtractThread()
        startMediaTimeThread()
        if (hasAudio) {
            startAudioThread()
        }
    }

    /**
     * A running exporter is cancelled and reused. Otherwise a new one is created, and the progress
     * sink is captured only then.
     */
    @Throws(ExportVideoInitException::class, IOException::class, InterruptedException::class)
    fun export(context: Context, source: String, outputPath: String, startTime: Double, endTime: Double, targetFps: Int?, minFps: Int?, targetBitrate: Int?, maxResolution: Int?, minResolution: Int?, decodeTimeoutSec: Int?, removeAudio: Boolean, stopPreviewVideo: Boolean) {
        try {
            if (exporter != null) {
                exporter?.cancel()
                var elapsed = 0L
                while (true) {
                    // Polls every 50 ms; if the export never finishes, the loop stops when elapsed
                    // reaches 2050 ms, after 41 sleeps.
                    if (exporter?.isFinished == true || elapsed > 2000L) {
                        Log.debug(TAG, "Waiting for the current export task to finish: spent $elapsed milliseconds")
                        break
                    }
                    Thread.sleep(50)
                    elapsed += 50
                }
            } else {
                exporter = VideoExporter()
                exporter!!._resultCallback = progressListener
            }

            // 내보내기 전에 주 비디오 디코더 멈춤
            if (stopPreviewVideo) videoTrack?.stopDecoder()
            exporter?.export(
                context,
                source,
                outputPath,
                startTime,
                endTime,
                targetFps,
                minFps,
                targetBitrate,
                maxResolution,
                minResolution,
                decodeTimeoutSec,
                removeAudio,
            )
        }
        catch (e: Exception) {
            Log.wtfWithThrowable(TAG, "export exception: $e", e)
            throw e
        }
        finally {
            // 비디오 디코더 멈춤 이후 비디오 위치 이동
            try {
                // Runs whether export succeeds or throws. startTime is truncated by toLong, so 2.9
                // becomes 2, and a failed seek is only logged.
                videoTrack?.seekTo(startTime.toLong())
            } catch (e: Exception) {
                Log.wtfWithThrowable(TAG, "seek after export exception: $e", e)
            }
        }
    }

    fun cancelExport() {
        exporter?.cancel()
    }

    /**
     * Feeds samples to every decoder about once per millisecond and stops feeding while a seek is
     * requested, so seeks and extraction do not overlap.
     */
    private fun startExtractThread() {
        if (extractJob != null) {
            return
        }
        extractJob = CoroutineScope(Dispatchers.IO)
        extractJob?.launch {
            try {
                while (true) {
                    if (released.get()) break
                    if (!seekRequested.get()) {
                        videoTrack?.extractFrame2()
                        secondVideoTrack?.extractFrame2()
                        audioTrack?.extractFrame()
                    }
                    delay(1)
                }
            } catch (e: CancellationException) {
                // 작업 취소 처리
                Log.infoWithThrowable(TAG, "Coroutine job was canceled: $e", e)
            } catch (e: Exception) {
                Log.wtfWithThrowable(TAG, "video extract exception: $e", e)
            }
        }
    }

    /**
     * Duration is converted to seconds, so 8_000_000 becomes 8.0. Width, height and fps are null
     * until open has built a decoder.
     */
    fun getVideoInfo(): Map<String, Any?> {
        return mapOf(
            "duration" to (duration / 1000000.0),
            "width" to videoTrack?.videoWidth?.toDouble(),
            "height" to videoTrack?.videoHeight?.toDouble(),
            "videoFps" to videoTrack?.fps?.toDouble(),
            "videoHasAudio" to hasAudio
        )
    }
}
