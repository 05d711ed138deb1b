package com.torletro.youcammakeup.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Receives a fling on the camera preview as one of four directions.
 */
public interface FlingGestureListener {

    enum Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    void onFling(Direction direction);

    /**
     * A gesture listener that turns a fling into the direction of its stronger velocity axis: a
     * fling moving mostly sideways is LEFT or RIGHT, one moving mostly vertically is UP or DOWN.
     */
    abstract class GestureAdapter extends GestureDetector.SimpleOnGestureListener implements FlingGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                onFling(velocityX < 0 ? Direction.LEFT : Direction.RIGHT);
            } else {
                onFling(velocityY < 0 ? Direction.UP : Direction.DOWN);
            }
            return true;
        }
    }

    /**
     * A plain gesture listener with every callback left to the subclass (the pan-zoom viewer's
     * gesture handler).
     */
    abstract class BaseGestureListener extends GestureDetector.SimpleOnGestureListener {
    }
}
