// Stand-in for the social host's pull-to-refresh layout (another program, not rebuilt): a plain
// SwipeRefreshLayout, whose members are all its callers use.
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class BiDirectionSwipeRefreshLayout extends SwipeRefreshLayout {
    public BiDirectionSwipeRefreshLayout(Context context) {
        super(context);
    }

    public BiDirectionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
