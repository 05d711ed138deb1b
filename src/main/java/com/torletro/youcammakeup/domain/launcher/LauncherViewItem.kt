package com.torletro.youcammakeup.domain.launcher

/**
 * The kinds of launcher sections whose views the launcher tracks for overlap and video playback.
 */
enum class LauncherViewItem {
    BANNER,
    LAUNCHER_LOOK,
    FEATURE,
    RETOUCH
}
