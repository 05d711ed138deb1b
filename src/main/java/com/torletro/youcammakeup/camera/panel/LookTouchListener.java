/*
 * Tells taps from long presses on items in the look list. A down event records the time and posts
 * a LookFavoriteHandler after longPressTimeout milliseconds. An up event before that time cancels
 * the runnable and reports a tap to the panel. Every touch stores the position and event, which
 * the handler reads when it runs.
 */
package com.torletro.youcammakeup.camera.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LookTouchListener implements EffectDataConverter.ItemTouchListener {
    public final LookEffectPanel panel;
    public GestureDetector gestureDetector;
    public int position;
    public long longPressTimeout;
    public long pressTime;
    public MotionEvent currentEvent;
    public final Runnable longPressRunnable;

    public LookTouchListener(LookEffectPanel panel) {
        this.panel = panel;
        this.gestureDetector = new GestureDetector(panel.getActivity(), new TapGestureListener(LookTouchListener.this));
        // An up event 249 ms after down counts as a tap and cancels the runnable. At 250 ms or
        // later no tap is reported and the posted runnable is not removed.
        this.longPressTimeout = 250;
        // -1 marks that no item has been touched, which isItemSelectable rejects.
        this.position = -1;
        this.longPressRunnable = new LookFavoriteHandler(LookTouchListener.this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event, int position) {
        this.currentEvent = event;
        this.position = position;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressTime = System.currentTimeMillis();
            view.postDelayed(this.longPressRunnable, this.longPressTimeout);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            final long pressDuration = System.currentTimeMillis() - this.pressTime;
            if (pressDuration < this.longPressTimeout) {
                view.removeCallbacks(this.longPressRunnable);
                this.panel.onItemTapped(view, position);
            }
        } else {
            // Any other action drops the pending long press if it is a cancel or the pointer
            // leaves the view bounds widened by the touch slop.
            if (event.getAction() == MotionEvent.ACTION_CANCEL || !this.isWithinBounds(view, event.getX(), event.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
                view.removeCallbacks(this.longPressRunnable);
            }
        }
        return false;
    }

    public final boolean isWithinBounds(View view, float x, float y, float slop) {
        // Coordinates are local to the view. With width 100 and slop 8, x from -8 up to but not
        // including 108 counts as inside.
        return  x >= -slop && y >= -slop && x < (view.getRight() - view.getLeft() + slop) && y < (view.getBottom() - view.getTop() + slop);
    }

    public static int getPosition(final LookTouchListener listener) {
        return listener.position;
    }

    public static MotionEvent getCurrentEvent(final LookTouchListener listener) {
        return listener.currentEvent;
    }
}
