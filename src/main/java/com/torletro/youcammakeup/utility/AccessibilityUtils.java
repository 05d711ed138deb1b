/*
 * Sends accessibility focus events and spoken announcements for views, and does nothing when the
 * view is null.
 */
package com.torletro.youcammakeup.utility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

public final class AccessibilityUtils {

    public static void sendFocusEvent(@Nullable View view) {
        if (view != null) {
            // TYPE_VIEW_FOCUSED reports the view to accessibility services as the focused one.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    public static void announceText(View v, CharSequence text) {
        if (v != null) {
            v.announceForAccessibility(text);
        }
    }
}
