/*
 * Turns raw byte chunks into timestamped samples for a muxer created for the configured output
 * path. start registers the format as a track and starts the muxer. encode then either passes the
 * muxer's packed bytes to the listener, when the muxer reports ready, or writes them into the
 * muxer, and stop stops it. encode does nothing unless started.
 */
package app.encoding

import android.media.MediaCodec
import android.media.MediaFormat
import android.system.ErrnoException
import app.config.RecordConfig
import app.format.MuxerFactory
import app.muxer.Muxer
import java.io.IOException
import java.nio.ByteBuffer

class MediaCodecEncoder @Throws(IOException::class, IllegalAccessException::class) constructor(
    config: RecordConfig,
    format: MuxerFactory,
    mediaFormat: MediaFormat,
    listener: EncodedDataListener
) : Encoder {

    private val mediaFormat: MediaFormat
    private val listener: EncodedDataListener
    private val bufferInfo = MediaCodec.BufferInfo()
    private var muxer: Muxer
    private val frameSizeInBytes: Int
    private val sampleRate: Int
    private var sampleCount: Long = 0
    private var started = false
    private var trackIndex = -1

    init {
        this.mediaFormat = mediaFormat
        this.listener = listener
        muxer = format.createMuxer(config.outputPath)
        // Must be nonzero, since encode divides the chunk length by it.
        frameSizeInBytes = mediaFormat.getInteger("x-frame-size-in-bytes")
        sampleRate = mediaFormat.getInteger("sample-rate")
    }

    override fun stop() {
        if (started) {
            started = false
            muxer.stop()
        }
    }

    @Throws(ErrnoException::class, IOException::class)
    override fun start() {
        if (started) {
            return
        }
        // The track is added before the muxer starts, and its index is reused for every sample.
        trackIndex = muxer.addTrack(mediaFormat)
        muxer.start()
        started = true
    }

    /**
     * Microseconds from the frames counted so far, e.g. 22050 frames at 44100 Hz gives 500000.
     */
    private val presentationTimeUs: Long
        get() = sampleCount * 1000000L / sampleRate

    @Throws(ErrnoException::class, IOException::class)
    override fun encode(bytes: ByteArray) {
        if (!started) {
            return
        }
        val buffer = ByteBuffer.wrap(bytes)
        // Counts whole frames only, e.g. 4102 bytes with 4-byte frames counts 1025.
        val count = buffer.remaining() / frameSizeInBytes
        bufferInfo.offset = buffer.position()
        bufferInfo.size = buffer.limit()
        bufferInfo.presentationTimeUs = presentationTimeUs

        if (muxer.isReady) {
            listener.onEncoded(
                muxer.packSample(
                    trackIndex,
                    buffer,
                    bufferInfo
                )
            )
        } else {
            muxer.writeSampleData(
                trackIndex,
                buffer,
                bufferInfo
            )
        }
        // Advanced after writing, so each chunk is stamped with its start time.
        sampleCount += count.toLong()
    }

}
