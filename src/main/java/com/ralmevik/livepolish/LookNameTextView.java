package com.ralmevik.livepolish;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralmevik.livepalette.LiveTheme;

import w.AutoResizeTextView;

/*
 * Look name strip; on the camera screen its color background keeps its
 * alpha but takes the live look-strip RGB.
 */
public class LookNameTextView extends AutoResizeTextView {

    public LookNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs once at construction, so only a background already set by then is recolored.
        cameraNameStrip();
    }

    private void cameraNameStrip() {
        if (!LiveTheme.isCamera(getContext())) {
            return;
        }

        Drawable background = getBackground();

        // Other drawable types are left untouched because only a ColorDrawable exposes a single
        // color to rewrite.
        if (background instanceof ColorDrawable) {
            int color = (((ColorDrawable) background).getColor() & 0xFF000000) | 0x00F06C89;
            // Calls super so any override of setBackgroundColor in this class chain is bypassed.
            super.setBackgroundColor(color);
        }
    }
}
