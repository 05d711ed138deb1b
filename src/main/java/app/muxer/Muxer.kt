/*
 * Defines the container-writer contract with a start, write, stop and release lifecycle. Defaults
 * report not ready, make packSample throw, and give a helper that opens a file for read and write,
 * emptied to zero length.
 */
package app.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.RandomAccessFile
import java.nio.ByteBuffer

interface Muxer {

    val isReady get() = false

    fun createFile(path: String): RandomAccessFile {
        // setLength(0) cuts any existing contents, so writing starts from an empty file.
        return RandomAccessFile(path, "rw").apply { setLength(0) }
    }

    fun addTrack(mediaFormat: MediaFormat): Int

    fun writeSampleData(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    fun packSample(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo): ByteArray {
        throw NotImplementedError()
    }


    fun start()

    fun stop()

    fun release()

}
