package com.torletro.youperfect.widgetpool.photoAnimation

/**
 * Why a photo animation export failed: NONE while it has not, SaveError when the result could not be
 * written, CodecError when encoding failed.
 */
enum class AnimationErrorCode {
    NONE,
    SaveError,
    CodecError
}
