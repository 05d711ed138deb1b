/*
 * Converts any exception raised while setting up the video decoder into a
 * VideoDecoderInitException. Instances of that type pass through unchanged, MediaCodec failures
 * with error code -12 become the resource-exhausted subtype, and everything else is wrapped with
 * its own message or a default text.
 */
package com.example.pf_flutter_video_player.player

import android.media.MediaCodec

internal fun Exception.asInitException(): VideoDecoderInitException {
    return when (this) {
        is VideoDecoderInitException -> this
        // Error code -12 means the codec could not get the resources it needs
        is MediaCodec.CodecException -> if (this.errorCode == -12) {
            // The code is printed as hex through toUInt, so the negative value appears as its
            // 32-bit two's-complement form; -12 prints as fffffff4.
            VideoDecoderResourceExhaustedException(
                errorCode = this.errorCode,
                detailMessage = "MediaCodec configure failed during preview setup " +
                    "(error=0x${this.errorCode.toUInt().toString(16)}). " +
                    "The device may not support playback preview and export at the same time.",
                cause = this
            )
        } else {
            VideoDecoderInitException(detailMessage = this.message ?: "Failed to initialize video decoder.", cause = this)
        }
        else -> VideoDecoderInitException(
            detailMessage = this.message ?: "Failed to initialize video decoder.",
            cause = this
        )
    }
}
