/*
 * Passes tracks and samples straight to Android's MediaMuxer and tracks whether it has started.
 * Calling start or stop twice does nothing, and samples sent before start are dropped without an
 * error.
 */
package app.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

class Mp4Muxer(path: String, containerFormat: Int) : Muxer {

    private val muxer: MediaMuxer = MediaMuxer(path, containerFormat)

    private var started = false

    /**
     * Reports not ready, unlike the ADTS muxer.
     */
    override val isReady: Boolean
        get() = false

    override fun addTrack(mediaFormat: MediaFormat): Int {
        return muxer.addTrack(mediaFormat)
    }

    override fun packSample(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo): ByteArray {
       throw NotImplementedError()
    }

    override fun writeSampleData(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Returns quietly, so samples written before start are lost.
        if (!started) return
        muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo )
    }

    override fun start() {
        if (started) return
        muxer.start()
        started = true
    }

    override fun stop() {
        if (!started) return
        muxer.stop()
        started = false
    }

    /**
     * Releases the platform muxer without stopping it first, then clears the flag so that a later
     * stop does nothing.
     */
    override fun release() {
        muxer.release()
        started = false
    }
}
