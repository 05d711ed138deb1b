/*
 * Sets the enabled flag on a view and then, when it is a ViewGroup, on each child in turn, going
 * depth first down the whole tree; enable and disable only choose the flag, and a null view does
 * nothing.
 */
package com.torletro.youcammakeup.utility;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Turns a view and everything inside it on or off for the user's touches.
 */
public final class ViewStates {

    private ViewStates() {
    }

    public static void enable(@Nullable View view) {
        setEnabled(view, true);
    }

    public static void disable(@Nullable View view) {
        setEnabled(view, false);
    }

    private static void setEnabled(@Nullable View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        // Only containers recurse, so a plain view stops after its own flag; a tree n levels deep
        // nests n calls.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
