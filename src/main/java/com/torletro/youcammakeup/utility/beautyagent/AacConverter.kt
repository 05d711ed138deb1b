/*
 * Rewraps the first AAC track of a media container as a raw ADTS stream. convert opens the input
 * with MediaExtractor and finds the track with findAacTrack. It reads the sample rate, channel
 * count, object type and codec-specific data from the track format once. Each sample is then
 * stripped of leading codec config, given a 7-byte header from buildAdtsHeader and written in
 * order. The extractor is released in a finally block once its data source has been set.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

object AacConverter {

    fun convert(inputPath: String, outputPath: String) {
        val audioFile = File(inputPath)
        require(audioFile.exists()) { "Input AAC file does not exist: $inputPath" }

        val outputFile = File(outputPath)
        // The paths must differ because any existing output file is deleted before the input is
        // read, so a shared path would delete the input.
        require(audioFile.absolutePath != outputFile.absolutePath) {
            "Input and output paths must differ for AAC conversion."
        }

        outputFile.parentFile?.mkdirs()
        if (outputFile.exists()) {
            outputFile.delete()
        }

        val extractor = MediaExtractor()
        extractor.setDataSource(audioFile.absolutePath)

        try {
            val trackIndex = findAacTrack(extractor)
            require(trackIndex >= 0) { "No AAC track found in: $inputPath" }

            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val audioObjectType = getAudioObjectType(format)
            val codecSpecificData = getCodecSpecificData(format)
            // Sizes the one reusable read buffer. Without a KEY_MAX_INPUT_SIZE hint it falls back
            // to 16 KiB and assumes each sample fits in that.
            val maxInputSize = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            } else {
                16 * 1024
            }

            val buffer = ByteBuffer.allocateDirect(maxInputSize)
            FileOutputStream(outputFile).use { outputStream ->
                while (true) {
                    buffer.clear()
                    val sampleSize = extractor.readSampleData(buffer, 0)
                    if (sampleSize < 0) {
                        break
                    }

                    val sampleBytes = ByteArray(sampleSize)
                    // Position and limit are set explicitly so exactly sampleSize bytes from
                    // offset 0 are copied, whatever state the read left the buffer in.
                    buffer.position(0)
                    buffer.limit(sampleSize)
                    buffer.get(sampleBytes)

                    val rawAacBytes = stripCodecConfig(sampleBytes, codecSpecificData)
                    // A sample that held only codec config carries no audio. advance must still
                    // run before continue, or the same sample would be read again forever.
                    if (rawAacBytes.isEmpty()) {
                        extractor.advance()
                        continue
                    }

                    // The ADTS frame length covers the header plus the payload, so a 370-byte
                    // payload gives 377.
                    val adtsHeader = buildAdtsHeader(
                        packetLength = rawAacBytes.size + 7,
                        audioObjectType = audioObjectType,
                        sampleRate = sampleRate,
                        channelCount = channelCount
                    )
                    outputStream.write(adtsHeader)
                    outputStream.write(rawAacBytes)
                    extractor.advance()
                }
                outputStream.flush()
            }

            // Fails when nothing was written, for example when every sample was only codec config.
            require(outputFile.exists() && outputFile.length() > 0L) {
                "Converted AAC file is empty: ${outputFile.absolutePath}"
            }
        } finally {
            extractor.release()
        }
    }

    fun findAacTrack(extractor: MediaExtractor): Int {
        for (trackIndex in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(trackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime == MediaFormat.MIMETYPE_AUDIO_AAC) {
                return trackIndex
            }
        }
        return -1
    }

    /**
     * Copies csd-0 through a duplicate so the format's own buffer position is not moved. A missing
     * or empty csd-0 gives null, which turns stripping off.
     */
    fun getCodecSpecificData(format: MediaFormat): ByteArray? {
        val csd0 = format.getByteBuffer("csd-0") ?: return null
        val duplicate = csd0.duplicate()
        val config = ByteArray(duplicate.remaining())
        duplicate.get(config)
        return config.takeIf { it.isNotEmpty() }
    }

    /**
     * A sample equal to the config becomes empty. A longer sample that starts with the config
     * loses that prefix, so 2 config bytes plus 300 audio bytes leave 300. Any other sample,
     * including one of equal length but different content, is returned unchanged.
     */
    fun stripCodecConfig(sampleBytes: ByteArray, codecSpecificData: ByteArray?): ByteArray {
        if (codecSpecificData == null || codecSpecificData.isEmpty() || sampleBytes.isEmpty()) {
            return sampleBytes
        }
        if (sampleBytes.contentEquals(codecSpecificData)) {
            return ByteArray(0)
        }
        if (sampleBytes.size > codecSpecificData.size) {
            val prefix = sampleBytes.copyOfRange(0, codecSpecificData.size)
            if (prefix.contentEquals(codecSpecificData)) {
                return sampleBytes.copyOfRange(codecSpecificData.size, sampleBytes.size)
            }
        }
        return sampleBytes
    }

    /**
     * HE and HE_PS give 5 and ELD gives 39. Any other profile, or a missing key, gives 2.
     */
    fun getAudioObjectType(format: MediaFormat): Int {
        return if (format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
            when (format.getInteger(MediaFormat.KEY_AAC_PROFILE)) {
                MediaCodecInfo.CodecProfileLevel.AACObjectHE,
                MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS -> 5
                MediaCodecInfo.CodecProfileLevel.AACObjectELD -> 39
                else -> 2
            }
        } else {
            2
        }
    }

    fun buildAdtsHeader(
        packetLength: Int,
        audioObjectType: Int,
        sampleRate: Int,
        channelCount: Int
    ): ByteArray {
        // An unsupported rate throws here, on the first packet that has audio. convert still
        // releases the extractor afterwards.
        val sampleRateIndex = getSampleRateIndex(sampleRate)
        require(sampleRateIndex >= 0) { "Unsupported AAC sample rate: $sampleRate" }

        val profile = when (audioObjectType) {
            MediaCodecInfo.CodecProfileLevel.AACObjectHE -> 1
            MediaCodecInfo.CodecProfileLevel.AACObjectELD -> 2
            else -> 1
        }

        // Packs the fields that follow the 0xFFF1 sync bytes (MPEG-4, no CRC, hence the 7-byte
        // header): 2 bits of profile, 4 bits of rate index, a channel count split over byte2 and
        // byte3, and a 13-bit length spread over byte3 to byte5. For 44100 Hz stereo with profile
        // 1 and length 377, byte2 is 0x50, byte3 is 0x80, byte4 is 47 and byte5 is 0x3F.
        val byte2 = ((profile shl 6) or (sampleRateIndex shl 2) or (channelCount shr 2)) and 0xFF
        val byte3 = ((channelCount and 3) shl 6 or (packetLength shr 11)) and 0xFF
        val byte4 = ((packetLength and 0x7FF) shr 3) and 0xFF
        // The low 5 bits here and byte6's 0xFC set buffer fullness to 0x7FF (variable bitrate) and
        // a raw-data-block count of zero, meaning one AAC frame per ADTS frame.
        val byte5 = ((packetLength and 7 shl 5) or 0x1F) and 0xFF
        val byte6 = 0xFC

        return byteArrayOf(
            0xFF.toByte(),
            0xF1.toByte(),
            byte2.toByte(),
            byte3.toByte(),
            byte4.toByte(),
            byte5.toByte(),
            byte6.toByte()
        )
    }

    /**
     * This is the ADTS sampling-frequency index table. Any other rate gives -1.
     */
    fun getSampleRateIndex(sampleRate: Int): Int {
        return when (sampleRate) {
            96000 -> 0
            88200 -> 1
            64000 -> 2
            48000 -> 3
            44100 -> 4
            32000 -> 5
            24000 -> 6
            22050 -> 7
            16000 -> 8
            12000 -> 9
            11025 -> 10
            8000 -> 11
            7350 -> 12
            else -> -1
        }
    }
}
