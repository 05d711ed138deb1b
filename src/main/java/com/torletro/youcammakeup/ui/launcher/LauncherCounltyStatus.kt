package com.torletro.youcammakeup.ui.launcher

/**
 * Whether a launcher event has been sent yet: NEW until the first send, then SENT.
 */
enum class LauncherCounltyStatus {
    NEW,
    SENT
}
