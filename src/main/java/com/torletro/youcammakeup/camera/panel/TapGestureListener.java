/*
 * Gesture callbacks that claim down events and confirmed single taps by returning true and do
 * nothing else. LookTouchListener builds its GestureDetector with one.
 */
package com.torletro.youcammakeup.camera.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final LookTouchListener touchListener;

    public TapGestureListener(LookTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
