package com.torletro.youcammakeup.widgetpool.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;

import app.pattern.PatternSmoothScroller;

/**
 * Linear layout manager whose smooth scrolls each go through a PatternSmoothScroller built for it.
 */
public class CenterSmoothLinearLayout extends LinearLayoutManager {
    public RecyclerView.SmoothScroller smoothScroller;

    public CenterSmoothLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        smoothScroller = new PatternSmoothScroller(context, this);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A scroller runs once, so each call builds a fresh one for its target position.
        smoothScroller = new PatternSmoothScroller(recyclerView.getContext(), this);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Layout failures are logged instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Log.wtfFromThrowable("CenterSmoothLinearLayout", e);
        }
    }
}
