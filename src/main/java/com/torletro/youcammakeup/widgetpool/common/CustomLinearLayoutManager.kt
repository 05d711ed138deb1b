package com.torletro.youcammakeup.widgetpool.common

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A custom [LinearLayoutManager] that provides the ability to enable or disable
 * vertical scrolling.
 *
 * By default, vertical scrolling is enabled.
 *
 * ### Usage Example
 * ```kotlin
 * val layoutManager = CustomLinearLayoutManager(context, VERTICAL, false)
 * layoutManager.setScrollEnabled(false) // Disable vertical scrolling
 * recyclerView.layoutManager = layoutManager
 * ```
 */
class CustomLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {
    
    // Internal property to track if vertical scrolling is enabled.
    // Default is true to maintain the original scrolling behavior.
    private var scrollEnabled = true

    /**
     * Enables or disables vertical scrolling.
     *
     * @param enabled `true` to enable vertical scrolling, `false` to disable it.
     */
    fun setScrollEnabled(enabled: Boolean) {
        // Takes effect the next time RecyclerView asks canScrollVertically, so it can be toggled
        // while the list is shown.
        this.scrollEnabled = enabled
    }

    /**
     * Determines if the RecyclerView can scroll vertically.
     *
     * The value returned by this method combines the superclass's
     * implementation with the [scrollEnabled] flag.
     *
     * @return `true` if vertical scrolling is possible and enabled, `false` otherwise.
     */
    override fun canScrollVertically(): Boolean {
        // Scrolling needs both the orientation to allow it and the flag; a horizontal manager
        // returns false whatever the flag is. Horizontal scrolling is never affected.
        return super.canScrollVertically() && scrollEnabled
    }
}
