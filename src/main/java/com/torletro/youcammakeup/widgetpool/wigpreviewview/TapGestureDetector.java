/*
 * Turns raw touch events into confirmed single taps. A down keeps a copy of its event, a move past
 * an 8 dp slop marks the gesture as a drag, and an up within the long-press timeout counts as a
 * tap. Unless it was the second press of a pair, that up is copied and confirmed after the
 * double-tap timeout through a main-thread handler. A new down before then cancels it, so a double
 * tap reports nothing. Each obtained event is recycled once the detector no longer holds it.
 */
package com.torletro.youcammakeup.widgetpool.wigpreviewview;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

/**
 * Tells a listener about single taps fed to it through onTouchEvent: a press released quickly
 * and near where it went down, confirmed once no second tap follows within the double-tap time.
 */
public class TapGestureDetector {

    public interface OnTapListener {
        void onSingleTapConfirmed(MotionEvent event);
    }

    /**
     * Eight dp, turned into pixels by the constructor: with density 2.75 the slop is 22 px.
     */
    private static final float TOUCH_SLOP_DP = 8f;

    private final float touchSlop;
    /**
     * Bound to the main looper, so confirmTap runs on the main thread whichever thread builds the
     * detector.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private OnTapListener listener;
    @Nullable
    private MotionEvent downEvent;
    @Nullable
    private MotionEvent pendingTap;
    private boolean movedTooFar;
    private boolean secondTap;

    private final Runnable confirmTap = new Runnable() {
        @Override
        public void run() {
            final MotionEvent tap = pendingTap;
            // Cleared first so a later down neither treats this tap as pending nor recycles it
            // again.
            pendingTap = null;
            if (tap != null) {
                if (listener != null) {
                    listener.onSingleTapConfirmed(tap);
                }
                // The listener must not keep the event: it is recycled right after the call.
                tap.recycle();
            }
        }
    };

    public TapGestureDetector(Resources resources) {
        touchSlop = TOUCH_SLOP_DP * resources.getDisplayMetrics().density;
    }

    public void setListener(@Nullable OnTapListener listener) {
        this.listener = listener;
    }

    /** @return true when the event ended a tap */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A second press before the first tap is confirmed makes it a double tap.
                secondTap = pendingTap != null;
                if (pendingTap != null) {
                    // Stops the confirmation; the first tap is dropped, not reported.
                    handler.removeCallbacks(confirmTap);
                    pendingTap.recycle();
                    pendingTap = null;
                }
                // Recycles a down left over from a gesture that ended with no up or cancel.
                resetDown();
                downEvent = MotionEvent.obtain(event);
                movedTooFar = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null && distance(downEvent, event) > touchSlop) {
                    // Stays set until the next down, even if the finger moves back inside the
                    // slop.
                    movedTooFar = true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Timed from the down: an up 300 ms after it counts as a tap under a 400 ms
                // long-press timeout, while one 500 ms after it does not.
                final boolean tap = downEvent != null && !movedTooFar
                        && event.getEventTime() - downEvent.getDownTime() <= ViewConfiguration.getLongPressTimeout();
                if (tap && !secondTap) {
                    pendingTap = MotionEvent.obtain(event);
                    handler.postDelayed(confirmTap, ViewConfiguration.getDoubleTapTimeout());
                }
                resetDown();
                // A second tap still returns true here, though nothing is scheduled for it.
                return tap;
            case MotionEvent.ACTION_CANCEL:
                resetDown();
                return false;
            default:
                return false;
        }
    }

    private void resetDown() {
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    private static float distance(MotionEvent a, MotionEvent b) {
        final float dx = b.getX() - a.getX();
        final float dy = b.getY() - a.getY();
        // Euclidean distance in view pixels, the same unit as the slop.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
