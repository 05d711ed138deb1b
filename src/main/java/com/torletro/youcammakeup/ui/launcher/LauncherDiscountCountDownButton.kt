package com.torletro.youcammakeup.ui.launcher

import androidx.annotation.DrawableRes

/**
 * Immutable value describing a discount countdown button: its name, drawable and accessibility
 * label.
 */
data class LauncherDiscountCountDownButton(
    val buttonName: String,
    @DrawableRes val src: Int,
    val accessibilityLabel: String
)
