/*
 * Turns touches on a looks list item into either a tap or a delayed long-press action. A press
 * records its time and posts the shared LongPressAction runnable after longPressTimeout. A release
 * before that timeout cancels the runnable and reports a click to the toolbar. A cancel, or a move
 * beyond the view plus touch slop, only cancels it. Each call stores the event and position in
 * fields before branching.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.toolbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torletro.youcammakeup.widgetpool.panel.lookspanel.LooksImageAdapter;
import com.torletro.youcammakeup.widgetpool.toolbar.LongPressAction;

class LongPressTouchListener implements LooksImageAdapter.TouchListener
{

    final MakeupLooksBottomToolbar toolbar;
    MotionEvent touchEvent;
    private long downTime;
    private long longPressTimeout;
    int position;
    private final Runnable longPressAction;

    LongPressTouchListener(MakeupLooksBottomToolbar makeupLooksBottomToolbar) {
        toolbar = makeupLooksBottomToolbar;
        // 250 ms: a press at 1000 ms with a release at 1200 ms is a tap, while a release at 1300
        // ms is not.
        longPressTimeout = 250L;
        // -1 until the first touch arrives.
        position = -1;
        longPressAction = new LongPressAction(this);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event, final int position) {
        this.touchEvent = event;
        this.position = position;
        // Action 0 is ACTION_DOWN, action 1 is ACTION_UP and action 3 is ACTION_CANCEL.
        if (event.getAction() == 0) {
            this.downTime = System.currentTimeMillis();
            view.postDelayed(this.longPressAction, this.longPressTimeout);
        }
        else if (event.getAction() == 1) {
            // A release at or after the timeout does nothing here, so it is neither a click nor a
            // cancel.
            if (System.currentTimeMillis() - this.downTime < this.longPressTimeout) {
                view.removeCallbacks(this.longPressAction);
                this.toolbar.onLookClicked(view, position);
            }
        }
        else if (event.getAction() == 3 || !this.isInsideView(view, event.getX(), event.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
            // Reached for a cancel and for any other action, such as a move, that leaves the
            // slop-widened bounds; moves still inside keep the pending long press.
            view.removeCallbacks(this.longPressAction);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    private boolean isInsideView(final View view, final float x, final float y, final float slop) {
        // Bounds are in the view's own coordinates, widened by slop on each side: with width 100
        // and slop 8, x is accepted from -8 up to, but not including, 108.
        return x >= -slop && y >= -slop && x < view.getRight() - view.getLeft() + slop && y < view.getBottom() - view.getTop() + slop;
    }
}
