package com.torletro.youperfect.widgetpool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of the panel layout panel_multi_layer_brush (its binding keeps it as rootLayout).
 * Nothing calls a member of its own, so it lays out as a LinearLayout.
 */
public class SlideLinearLayout extends LinearLayout {

    public SlideLinearLayout(Context context) {
        super(context);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
