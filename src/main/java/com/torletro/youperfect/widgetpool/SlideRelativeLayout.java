package com.torletro.youperfect.widgetpool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root view of the panel layouts blender_swipe_bar and panel_container (their bindings keep it as
 * rootLayout). Nothing calls a member of its own, so it lays out as a RelativeLayout.
 */
public class SlideRelativeLayout extends RelativeLayout {

    public SlideRelativeLayout(Context context) {
        super(context);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
