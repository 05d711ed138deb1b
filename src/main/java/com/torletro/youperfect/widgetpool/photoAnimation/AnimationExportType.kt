package com.torletro.youperfect.widgetpool.photoAnimation

/**
 * What a photo animation is exported as: an MP4 video, an animated GIF, or a video shared to
 * Instagram / Facebook (the export fragment's four buttons).
 */
enum class AnimationExportType {
    MP4,
    GIF,
    Instagram,
    Facebook
}
