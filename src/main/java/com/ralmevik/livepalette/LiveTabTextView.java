package com.ralmevik.livepalette;

import android.content.Context;
import android.util.AttributeSet;

import w.OutlineTextView;

/*
 * Live camera tab text: live palette tab colors and a fixed outline RGB.
 */
public class LiveTabTextView extends OutlineTextView {

    public LiveTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LiveTheme.tab(this);
        fillTextColor = getTextColors();
    }

    @Override
    public void setOutLineTextColor(int color) {
        // The color argument is ignored; the text always returns to the live tab palette and the
        // fill tracks it.
        LiveTheme.tab(this);
        fillTextColor = getTextColors();
    }

    @Override
    public void setOutlineColor(int color) {
        /* Keep the incoming alpha, force the brand RGB. */
        super.setOutlineColor((color & 0xFF000000) | 0xA33150);
    }
}
