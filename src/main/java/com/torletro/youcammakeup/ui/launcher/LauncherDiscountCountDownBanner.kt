package com.torletro.youcammakeup.ui.launcher

/**
 * Immutable value holding just the button name for a countdown banner.
 */
data class LauncherDiscountCountDownBanner(
    val buttonName: String
)
