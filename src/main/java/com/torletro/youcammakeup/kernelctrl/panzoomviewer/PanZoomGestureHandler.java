/*
 * Decides for each touch stream whether a GLPanZoomView gesture is kept. onTouch sets the consumed
 * and scrollable flags, then feeds the event to a GestureDetector bound to this listener, whose
 * callbacks may clear consumed before onTouch returns it. When consumed ends false, a copied event
 * marked ACTION_CANCEL is sent to the detector so it drops its pending state.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torletro.youcammakeup.camera.FlingGestureListener;

/**
 * Processes gesture events for GLPanZoomView.
 */
public abstract class PanZoomGestureHandler extends FlingGestureListener.BaseGestureListener implements GLPanZoomView.TouchListener {
    // Whether gestures are handled; set from the view's info when ACTION_DOWN is received.
    public boolean scrollable;

    // Whether the current touch events are consumed; cleared on a second pointer,
    // a long press or a single tap.
    public boolean consumed;

    public final GestureDetector gestureDetector;

    public PanZoomGestureHandler(final Activity activity) {
        gestureDetector = new GestureDetector(activity, this);
    }

    @Override
    public boolean onTouch(final GLPanZoomView view, final MotionEvent event, final GLImageView.TouchEventHandler touchEventHandler) {
        // ACTION_DOWN resets both flags from the view's gesture state, so each new stream starts
        // fresh; a second pointer gives up the stream, and other actions keep earlier flags.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                consumed = view.getInfo().gestureState.enabled;
                scrollable = consumed;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                consumed = false;
                break;
        }
        // Runs after the flags are set, so a tap or long press detected on this event can still
        // clear consumed before the check below.
        gestureDetector.onTouchEvent(event);

        if (!consumed) {
            sendCancelEvent(event);
        }

        return consumed;
    }

    public final void sendCancelEvent(final MotionEvent event) {
        // Works on a copy so the caller's event keeps its action; the copy is recycled after use.
        final MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        gestureDetector.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return scrollable;
    }

    @Override
    public boolean onScroll(final MotionEvent e1,
                            final MotionEvent e2,
                            final float distanceX,
                            final float distanceY) {
        return scrollable;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // A tap ends consumption, so onTouch sends a cancel and returns false for this event.
        consumed = false;
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        consumed = false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }
}
