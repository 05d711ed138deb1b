/*
 * Chooses a dialog text color from the view's tag. Two known tag strings get fixed colors, and any
 * other tag, including null, keeps the caller's original color.
 */
package com.ralmevik.dialog;

import android.widget.TextView;

public final class DialogTextPalette {
    public static void apply(TextView view, int original) {
        Object layer = view.getTag();
        int color;
        if ("daily_aims_dialog_primary".equals(layer)) {
            color = 0xFFA33150;
        } else if ("daily_aims_dialog_action".equals(layer)) {
            color = 0xFFFFFFFF;
        } else {
            color = original;
        }
        view.setTextColor(color);
    }
}
