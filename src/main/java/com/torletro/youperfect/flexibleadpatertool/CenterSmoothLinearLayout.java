package com.torletro.youperfect.flexibleadpatertool;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;

import app.pattern.PatternSmoothScroller;

/**
 * Layout manager whose smooth scrolls go through a PatternSmoothScroller built for this manager.
 */
public class CenterSmoothLinearLayout extends LinearLayoutManager {

    public RecyclerView.SmoothScroller smoothScroller;

    public CenterSmoothLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        smoothScroller = new PatternSmoothScroller(context, this);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller instance is built for every request; its target is set before
        // each start.
        smoothScroller = new PatternSmoothScroller(recyclerView.getContext(), this);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception thrown during child layout is logged and swallowed rather than crashing,
        // leaving that layout pass incomplete.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Log.wtfFromThrowable("CenterSmoothLinearLayout", e);
        }
    }
}
