/*
 * Holds the fallback view's top padding (the inset) and its height (the default top bar plus that
 * padding).
 */
package com.torletro.youcammakeup.activity

data class PromoteSubscribeFallbackLayout(
    val topPaddingPx: Int,
    val heightPx: Int
) {
    companion object {
        /**
         * Computes fallback top padding and resulting height in pixels.
         */
        fun fromInsets(
            topInsetPx: Int,
            defaultTopBarHeightPx: Int
        ): PromoteSubscribeFallbackLayout {
            // A negative inset counts as 0: inset 24 with bar 56 gives padding 24 and height 80,
            // while inset -5 gives 0 and 56.
            val topPaddingPx = topInsetPx.coerceAtLeast(0)
            return PromoteSubscribeFallbackLayout(
                topPaddingPx = topPaddingPx,
                heightPx = defaultTopBarHeightPx + topPaddingPx
            )
        }
    }
}
