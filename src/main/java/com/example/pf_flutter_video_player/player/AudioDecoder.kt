/*
 * Decodes a file's first audio track and plays it. A MediaExtractor feeds compressed samples into
 * a MediaCodec decoder, and the decoded 16-bit PCM is written to an AudioTrack, whose head
 * position gives the timing. After construction, every call that touches the extractor or codec
 * holds one ReentrantLock. The inputDone and outputDone flags mark the end of the stream on the
 * input and output sides, and seekTo clears them.
 */
package com.example.pf_flutter_video_player.player

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.example.pf_flutter_video_player.PfVideoPlayerPlugin
import com.pf.common.utility.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The sound of the player's first video: extractFrame feeds one sample of the audio track to the
 * decoder, decodeFrame plays one decoded buffer through an AudioTrack. The track's play head is
 * the player's clock (getRenderPositionUs), counted from the last seek.
 */
class AudioDecoder(private val context: Context, private val path: String) {

    private val logTag = "PfAudioDecoder"
    /**
     * Each dequeue waits at most 1 ms, so a call with no free buffer returns almost at once and
     * the caller's loop tries again.
     */
    private val timeoutUs = 1000L
    private val lock = ReentrantLock()
    private val extractor = MediaExtractor()
    private val bufferInfo = MediaCodec.BufferInfo()
    private var codec: MediaCodec? = null
    private var audioTrack: AudioTrack? = null
    /**
     * Stays at this default only when the file has no audio track; audioTrack is then null, so
     * getRenderPositionUs reports startUs.
     */
    private var sampleRate = 44100
    private var inputDone = false
    private var outputDone = false
    private var startUs = 0L
    private var released = false

    init {
        openSource()
        // A file without a track whose MIME type starts with "audio/" leaves codec and audioTrack
        // null, so extractFrame does nothing and decodeFrame answers -1.
        val trackIndex = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        }
        if (trackIndex != null) {
            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
                configure(format, null, null, 0)
                start()
            }
            // Only a channel count of 1 plays as mono; any other count plays as stereo, and the
            // track buffer is at least 4096 bytes.
            val channelMask = if (channels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
            val minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
            audioTrack = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                .setAudioFormat(AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                .setBufferSizeInBytes(maxOf(minBuffer, 4096))
                .build()
        } else {
            Log.error(logTag, "no audio track in $path")
        }
    }

    private fun openSource() {
        when {
            // The prefix is removed and the rest is opened as an asset descriptor; absolute paths
            // are read as files, and anything else is parsed as a URI.
            path.startsWith("assets://") ->
                PfVideoPlayerPlugin.context.assets.openFd(path.replace("assets://", "")).use { extractor.setDataSource(it) }
            path.startsWith("/") -> extractor.setDataSource(path)
            else -> extractor.setDataSource(context, Uri.parse(path), null)
        }
    }

    fun setPlaying(isPlay: Boolean) = lock.withLock {
        if (released) return@withLock
        if (isPlay) audioTrack?.play() else audioTrack?.pause()
    }

    fun setMuted(isMuted: Boolean) {
        audioTrack?.setVolume(if (isMuted) 0f else 1f)
    }

    /** Feeds the next sample of the track to the decoder; the end of the track is passed on as such. */
    fun extractFrame() = lock.withLock {
        val codec = codec ?: return@withLock
        if (released || inputDone) return@withLock
        val index = codec.dequeueInputBuffer(timeoutUs)
        if (index < 0) return@withLock
        val size = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
        // A negative size means the extractor has run out of samples, so an empty buffer flagged
        // end of stream is queued once, and inputDone stops further feeding until a seek.
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            inputDone = true
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
            extractor.advance()
        }
    }

    /** Plays one decoded buffer (feeding the decoder first); its time in µs, or -1 when none was ready. */
    fun decodeFrame(): Long {
        // Feeding runs before draining, so each call keeps the decoder supplied and then takes at
        // most one decoded buffer.
        extractFrame()
        return lock.withLock {
            val codec = codec
            if (released || codec == null || outputDone) return@withLock -1L
            val index = codec.dequeueOutputBuffer(bufferInfo, timeoutUs)
            if (index < 0) return@withLock -1L
            if (bufferInfo.size > 0) {
                // The PCM is copied out before releaseOutputBuffer hands the buffer back to the
                // codec.
                val pcm = ByteArray(bufferInfo.size)
                codec.getOutputBuffer(index)!!.apply { position(bufferInfo.offset) }.get(pcm)
                audioTrack?.write(pcm, 0, pcm.size)
            }
            codec.releaseOutputBuffer(index, false)
            // The end-of-stream buffer is still played and its time returned; after that,
            // outputDone makes later calls answer -1.
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                outputDone = true
            }
            bufferInfo.presentationTimeUs
        }
    }

    /** Where the sound being heard is, in µs of the video. */
    fun getRenderPositionUs(): Long {
        val frames = audioTrack?.playbackHeadPosition?.toLong() ?: 0L
        // Frames played divided by the sample rate give the time since the seek; 22050 frames at
        // 44100 Hz add 500000 µs to startUs.
        return startUs + frames * 1_000_000L / sampleRate
    }

    fun isEndOfStream(): Boolean = outputDone

    /** Starts over from the beginning of the track. */
    fun flush() = seekTo(0)

    fun seekTo(positionUs: Long) = lock.withLock {
        if (released) return@withLock
        extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        codec?.flush()
        // The track is paused before it is flushed and resumed only if it was playing, so a seek
        // keeps the play state.
        val playing = audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING
        audioTrack?.pause()
        audioTrack?.flush()
        if (playing) audioTrack?.play()
        startUs = positionUs
        inputDone = false
        outputDone = false
    }

    fun release() = lock.withLock {
        // A second call returns at once, and the flag also turns every other locked call into a
        // no-op.
        if (released) return@withLock
        released = true
        try {
            audioTrack?.stop()
            audioTrack?.release()
            codec?.stop()
            codec?.release()
            extractor.release()
        } catch (e: Exception) {
            // Teardown failures are only logged; codec and track are set to null either way.
            Log.errorWithThrowable(logTag, "release exception: $e", e)
        }
        audioTrack = null
        codec = null
    }
}
