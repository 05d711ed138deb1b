package com.torletro.youperfect.pfphotoedit

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import com.pf.common.utility.Log
import java.io.File
import java.nio.ByteBuffer

/**
 * Writes bitmaps one by one into an H.264 MP4 file (MediaCodec and MediaMuxer), for the bitmap path of
 * Mp4FrameEncoder: prepare opens the file, encodeFrame adds one frame at the fixed frame rate, finish
 * ends the stream and closes the file. A bitmap of another size is scaled to the video's. Without a
 * frame rate the video runs at 10 frames a second, as the GPU path records it.
 */
class Mp4BitmapEncoder {
    private var codec: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    private var trackIndex = -1
    private var muxerStarted = false
    private var width = 0
    private var height = 0
    private var frameRate = DEFAULT_FRAME_RATE
    private var frameIndex = 0L
    private var lastPresentationTimeUs = -1L
    private val bufferInfo = MediaCodec.BufferInfo()

    /** Opens the encoder and the output file; false when the device can't encode that size. */
    fun prepare(width: Int, height: Int, bitRate: Int, outputFile: File): Boolean =
        prepare(width, height, bitRate, DEFAULT_FRAME_RATE, outputFile)

    fun prepare(width: Int, height: Int, bitRate: Int, frameRate: Int, outputFile: File): Boolean {
        release()
        // The YUV 4:2:0 frames need even sides.
        this.width = width and 1.inv()
        this.height = height and 1.inv()
        this.frameRate = frameRate
        if (this.width <= 0 || this.height <= 0) {
            Log.error(TAG, "invalid frame size $width x $height")
            return false
        }
        return try {
            val format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            codec = MediaCodec.createEncoderByType(MIME_TYPE).also {
                codec = it
                it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                it.start()
            }
            muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            frameIndex = 0
            lastPresentationTimeUs = -1L
            true
        } catch (e: Exception) {
            Log.error(TAG, "prepare failed: $e")
            release()
            false
        }
    }

    /** Adds one frame, shown one frame interval after the previous one. */
    fun encodeFrame(bitmap: Bitmap) = encodeFrame(bitmap, presentationTimeUs(frameIndex))

    /** Adds one frame shown at the given time; throws when the encoder isn't prepared or takes no input. */
    fun encodeFrame(bitmap: Bitmap, presentationTimeUs: Long) {
        val codec = checkNotNull(codec) { "Encoder not prepared" }
        val frame = if (bitmap.width == width && bitmap.height == height) bitmap
        else Bitmap.createScaledBitmap(bitmap, width, height, true)
        val index = codec.dequeueInputBuffer(TIMEOUT_US)
        check(index >= 0) { "No input buffer for frame $frameIndex" }
        val size = writeYuv(codec, index, frame)
        if (frame !== bitmap) {
            frame.recycle()
        }
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0)
        lastPresentationTimeUs = presentationTimeUs
        frameIndex++
        drain(false)
    }

    /** Ends the stream and closes the file; does nothing when nothing is open. */
    fun finish() {
        val codec = codec ?: return
        try {
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) {
                val endUs = maxOf(presentationTimeUs(frameIndex), lastPresentationTimeUs + 1_000_000L / frameRate)
                codec.queueInputBuffer(index, 0, 0, endUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                drain(true)
            }
        } catch (e: Exception) {
            Log.error(TAG, "finish failed: $e")
        } finally {
            release()
        }
    }

    private fun presentationTimeUs(index: Long): Long = index * 1_000_000L / frameRate

    /** Writes the frame as YUV 4:2:0 (BT.601) into the input and gives its byte count. */
    private fun writeYuv(codec: MediaCodec, index: Int, frame: Bitmap): Int {
        val pixels = IntArray(width * height)
        frame.getPixels(pixels, 0, width, 0, 0, width, height)
        val image = codec.getInputImage(index)
        if (image != null) {
            val planes = image.planes
            for (plane in 0..2) {
                val buffer = planes[plane].buffer
                val rowStride = planes[plane].rowStride
                val pixelStride = planes[plane].pixelStride
                val shift = if (plane == 0) 0 else 1
                for (y in 0 until (height shr shift)) {
                    for (x in 0 until (width shr shift)) {
                        val argb = pixels[(y shl shift) * width + (x shl shift)]
                        buffer.put(y * rowStride + x * pixelStride, component(plane, argb))
                    }
                }
            }
            return width * height * 3 / 2
        }
        // Planar I420 in the plain input buffer.
        val buffer: ByteBuffer = checkNotNull(codec.getInputBuffer(index)) { "No input buffer" }
        buffer.clear()
        for (plane in 0..2) {
            val shift = if (plane == 0) 0 else 1
            for (y in 0 until (height shr shift)) {
                for (x in 0 until (width shr shift)) {
                    buffer.put(component(plane, pixels[(y shl shift) * width + (x shl shift)]))
                }
            }
        }
        return buffer.position()
    }

    private fun component(plane: Int, argb: Int): Byte {
        val r = argb shr 16 and 0xFF
        val g = argb shr 8 and 0xFF
        val b = argb and 0xFF
        val value = when (plane) {
            0 -> ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
            1 -> ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128
            else -> ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128
        }
        return value.coerceIn(0, 255).toByte()
    }

    /** Moves the encoded output into the file; at the end of the stream, until the codec reports it. */
    private fun drain(endOfStream: Boolean) {
        val codec = codec ?: return
        val muxer = muxer ?: return
        var waits = 0
        while (true) {
            val index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (!endOfStream || ++waits > MAX_END_WAITS) return
                }
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    trackIndex = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                    muxerStarted = true
                }
                index >= 0 -> {
                    val data = codec.getOutputBuffer(index)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        // The muxer takes the codec's configuration from the format.
                        bufferInfo.size = 0
                    }
                    if (data != null && bufferInfo.size > 0 && muxerStarted) {
                        data.position(bufferInfo.offset)
                        data.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSampleData(trackIndex, data, bufferInfo)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    private fun release() {
        try {
            codec?.stop()
        } catch (e: Exception) {
            Log.error(TAG, "codec stop: $e")
        }
        codec?.release()
        codec = null
        try {
            if (muxerStarted) muxer?.stop()
        } catch (e: Exception) {
            Log.error(TAG, "muxer stop: $e")
        }
        muxer?.release()
        muxer = null
        muxerStarted = false
        trackIndex = -1
    }

    companion object {
        private const val TAG = "Mp4BitmapEncoder"
        private const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC
        private const val DEFAULT_FRAME_RATE = 10
        private const val TIMEOUT_US = 10_000L
        private const val MAX_END_WAITS = 100
    }
}
