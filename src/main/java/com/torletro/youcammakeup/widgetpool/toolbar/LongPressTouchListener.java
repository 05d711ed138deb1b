/*
 * Touch listener for look items that tells a quick tap from a long press. A down records the time
 * and posts the long-press runnable after delayMs. An up within delayMs cancels the runnable and
 * reports a tap to the toolbar, while a cancel or a move outside the view plus touch slop only
 * cancels it. The latest event and action id are kept in fields, with static getters, for the
 * runnable built from this listener.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import looks.LooksImageAdapter;

public class LongPressTouchListener implements LooksImageAdapter.OnItemTouchListener {

    public long delayMs = 250;

    public final MakeupLooksBottomToolbar toolbar;

    public MotionEvent lastEvent;
    public int actionId = -1;
    public long downTime;

    public final Runnable longPressRunnable = new LongPressFavoriteRunnable(this);

    public LongPressTouchListener(MakeupLooksBottomToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public static MotionEvent getLastEvent(LongPressTouchListener thisObj) {
        return thisObj.lastEvent;
    }

    public static int getActionId(LongPressTouchListener thisObj) {
        return thisObj.actionId;
    }

    @Override
    public boolean onItemTouch(View view, MotionEvent event, int actionId) {
        this.lastEvent = event;
        this.actionId = actionId;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downTime = System.currentTimeMillis();
            // The long-press runnable fires after delayMs unless an early up, a cancel or a move
            // outside the view cancels it first.
            view.postDelayed(this.longPressRunnable, this.delayMs);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: a down at t and an up at t+120 ms gives 120 < 250, which counts as a tap;
            // an up at t+300 ms does nothing here.
            if (System.currentTimeMillis() - this.downTime < this.delayMs) {
                view.removeCallbacks(this.longPressRunnable);
                MakeupLooksBottomToolbar.onItemTapped(this.toolbar, actionId);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || !isInsideView(view, event.getX(), event.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
            view.removeCallbacks(this.longPressRunnable);
        }
        return false;
    }

    /**
     * Coordinates are relative to the view; with width 100 and slop 8, x counts as inside from -8
     * up to, but not including, 108.
     */
    public final boolean isInsideView(View view, float x, float y, float touchSlop) {
        return x >= -touchSlop && y >= -touchSlop && x < ((float) (view.getRight() - view.getLeft())) + touchSlop && y < ((float) (view.getBottom() - view.getTop())) + touchSlop;
    }
}
