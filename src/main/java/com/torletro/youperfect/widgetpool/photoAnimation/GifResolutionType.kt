package com.torletro.youperfect.widgetpool.photoAnimation

/** The longest side of an exported GIF: 360, 480, 720 or 1080 pixels. */
enum class GifResolutionType {
    Resolution360P,
    Resolution480P,
    Resolution720P,
    Resolution1080P
}
