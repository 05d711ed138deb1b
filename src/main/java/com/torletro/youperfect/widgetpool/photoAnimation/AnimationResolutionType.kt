package com.torletro.youperfect.widgetpool.photoAnimation

/**
 * The video resolutions a photo animation can be exported at; AnimationExporter maps each to its
 * frame size (1280x720 ... 3840x2160) and bitrate.
 */
enum class AnimationResolutionType {
    Resolution720P,
    Resolution1080P,
    Resolution2K,
    Resolution4K
}
