package com.example.pf_flutter_video_player.player

/** The preview's video decoder could not be set up; the plug-in answers "video_decoder_init_failed". */
open class VideoDecoderInitException(detailMessage: String, cause: Throwable? = null) : Exception(detailMessage, cause)

/** The codec could not get the resources it needs (MediaCodec error -12); errorCode is the codec's own code. */
class VideoDecoderResourceExhaustedException(errorCode: Int, detailMessage: String, cause: Throwable? = null) :
    VideoDecoderInitException(detailMessage, cause) {
    val codecErrorCode: Int = errorCode
}
