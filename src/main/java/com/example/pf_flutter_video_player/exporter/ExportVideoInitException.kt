package com.example.pf_flutter_video_player.exporter

/** The export's codecs could not be set up; the plug-in answers "export_video_init_failed". */
open class ExportVideoInitException(detailMessage: String, cause: Throwable? = null) : Exception(detailMessage, cause)

/**
 * The export's decoder could not get the codec resources it needs (MediaCodec error -12); errorCode is the codec's own
 * code. The plug-in answers "export_video_decoder_resource_exhausted".
 */
class ExportVideoDecoderResourceExhaustedException(errorCode: Int, detailMessage: String, cause: Throwable? = null) :
    ExportVideoInitException(detailMessage, cause) {
    val codecErrorCode: Int = errorCode
}
