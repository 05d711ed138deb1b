package com.torletro.youperfect.widgetpool.photoAnimation

/** How long each frame of an exported GIF shows: 50, 100, 200 or 400 ms. */
enum class FrameTimeType {
    FrameTime50ms,
    FrameTime100ms,
    FrameTime200ms,
    FrameTime400ms
}
