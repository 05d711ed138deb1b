package com.torletro.youcammakeup.ui.launcher

/** Whether the launcher's network-backed sections can load (LauncherViewModel.networkStatus). */
enum class NetworkStatus {
    AVAILABLE,
    UNAVAILABLE
}
