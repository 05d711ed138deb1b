/*
 * Wraps raw AAC encoder output in ADTS framing, with one track fixed at index 0. packSample
 * prepends a 7-byte header, built from the constructor's sample rate, channel count and profile,
 * to a copy of each payload and returns the bytes. Start, stop and track checks throw
 * IllegalStateException when they are called in the wrong order.
 */
package app.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

class AdtsMuxer(private val sampleRate: Int, private val channelCount: Int, private val profile: Int) : Muxer {


    /**
     * A rate's position in this table is the frequency index written into the header, so 44100
     * maps to 4. A rate that is not listed gives -1 from indexOf.
     */
    private val sampleRateTable = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000)

    private var started = false

    private var trackIndex: Int = -1

    override val isReady: Boolean
        get() = true

    /**
     * Only one track is accepted, and it must be added before start. That track always gets index
     * 0.
     */
    override fun addTrack(mediaFormat: MediaFormat): Int {
        if (started) {
            throw IllegalStateException("Container already started")
        }
        if (trackIndex >= 0) {
            throw IllegalStateException("Track already added")
        }

        trackIndex = 0
        return trackIndex
    }

    /**
     * Needs neither start nor an added track. With a 100-byte payload, the array it returns is 107
     * bytes long.
     */
    override fun packSample(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo): ByteArray {
        val header = createAdtsHeader(bufferInfo.size)
        val buff = ByteArray(bufferInfo.size)
        // Reads the payload starting at bufferInfo.offset in the source into the start of buff.
        byteBuffer.position(bufferInfo.offset)
        byteBuffer.get(buff, 0, bufferInfo.size)
        return header + buff
    }

    /**
     * Only checks state, in this order: the muxer has started, a track was added, and the index
     * matches that track.
     */
    override fun writeSampleData(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        if (!started) {
            throw IllegalStateException("Container not started")
        }
        if (this.trackIndex < 0) {
            throw IllegalStateException("No track has been added")
        }
        if (this.trackIndex != trackIndex) {
            throw IllegalStateException("Invalid track: $trackIndex")
        }
    }

    private fun createAdtsHeader(bufferLen: Int): ByteArray {
        val adtsHeaderLen = 7
        // The frame length counts the header too, so a 100-byte payload gives 107.
        val packetLen = bufferLen + adtsHeaderLen

        val bytes = ByteArray(adtsHeaderLen)
        val freqIdx = sampleRateIndex(sampleRate)   // sampling frequency index
        val chanCfg = channelCount

        bytes[0] = 0xFF.toByte()
        bytes[1] = 0xF9.toByte()
        // The profile is stored minus one in the top two bits, and only the high bit of the
        // channel count fits in this byte. In Kotlin the subtraction binds tighter than shl.
        bytes[2] = ((profile - 1 shl 6) + (freqIdx shl 2) + (chanCfg shr 2)).toByte()
        // The 13-bit frame length is split over bytes 3 to 5. With 107, this byte gets 0 from the
        // length, byte 4 gets 13 and byte 5 gets (3 shl 5) + 0x1F = 127.
        bytes[3] = ((chanCfg and 3 shl 6) + (packetLen shr 11)).toByte()
        bytes[4] = (packetLen and 0x7FF shr 3).toByte()
        bytes[5] = ((packetLen and 7 shl 5) + 0x1F).toByte()
        bytes[6] = 0xFC.toByte()

        return bytes
    }

    private fun sampleRateIndex(sampleRate: Int): Int {
        return sampleRateTable.indexOf(sampleRate)
    }

    override fun start() {
        if (started) {
            throw IllegalStateException("Container already started")
        }

        started = true
    }

    override fun stop() {
        if (!started) {
            throw IllegalStateException("Container not started")
        }

        started = false
    }

    /**
     * Safe to call when the muxer has not started, because stop is skipped then and would
     * otherwise throw.
     */
    override fun release() {
        if (started) {
            stop()
        }
    }


}
