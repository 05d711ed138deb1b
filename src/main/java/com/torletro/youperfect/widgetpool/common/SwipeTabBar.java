package com.torletro.youperfect.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The blend-mode tab bar of blender_swipe_bar (its binding keeps it as blendTabBar, beside the
 * blend-mode labels). Nothing calls a member of its own, so it lays out its tabs as a LinearLayout.
 */
public class SwipeTabBar extends LinearLayout {

    public SwipeTabBar(Context context) {
        super(context);
    }

    public SwipeTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
