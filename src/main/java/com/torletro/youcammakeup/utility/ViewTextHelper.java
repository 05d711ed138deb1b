package com.torletro.youcammakeup.utility;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * Sets up a settings row (a preference row: title on the left, value on the right): its title,
 * its click listener, and hands back the value text for the caller to fill.
 */
public final class ViewTextHelper {

    private ViewTextHelper() {
    }

    /** Puts the title on the row and the listener on its clicks; returns the row's value text. */
    public static TextView setupRow(View row, @StringRes int titleResId, @Nullable View.OnClickListener listener) {
        ((TextView) row.findViewById(R.id.item_goto_left_text)).setText(titleResId);
        row.setOnClickListener(listener);
        return row.findViewById(R.id.item_goto_right_text);
    }
}
