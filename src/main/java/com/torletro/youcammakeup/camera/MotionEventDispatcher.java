/*
 * Feeds every touch on the view it listens to into a GestureDetector and a ScaleGestureDetector,
 * and remembers the touched view for the callbacks. Single taps and long presses go to the
 * TouchCallback, flings go to an optional listener, and pinch scaling goes to the CameraZoomView.
 */
package com.torletro.youcammakeup.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.TouchCallback;

/**
 * Dispatches touch events to gesture and scale detectors.
 */
public class MotionEventDispatcher implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public View touchedView; // View that receives touches.

    public MotionEventDispatcher(Context context,
                                 final TouchCallback touchCallback,
                                 final CameraZoomView cameraZoomView,
                                 final FlingGestureListener flingListener) {
        gestureDetector = new GestureDetector(context, new FlingGestureListener.GestureAdapter() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.info("MotionEventDispatcher", "onSingleTapConfirmed");
                // GestureDetector confirms a single tap only after ruling out a double tap, so
                // taps arrive after a short delay.
                return touchCallback.onSingleTap(touchedView, e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                touchCallback.onLongPress(touchedView, e);
            }

            @Override
            public void onFling(FlingGestureListener.Direction direction) {
                // The fling listener may be null; flings are then dropped.
                if(flingListener != null) {
                    flingListener.onFling(direction);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, cameraZoomView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        // Stored before the detectors run so that their callbacks get this event's view; returning
        // true claims every event, including ones that start no gesture.
        touchedView = v;
        gestureDetector.onTouchEvent(motion);
        scaleDetector.onTouchEvent(motion);
        return true;
    }
}
