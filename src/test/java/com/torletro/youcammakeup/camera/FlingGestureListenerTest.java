/*
 * Checks that the adapter's raw onFling, given x and y velocities, reports a single direction: the
 * sign of whichever axis has the larger magnitude.
 */
package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlingGestureListenerTest {

    @Test
    public void flingTakesTheDirectionOfItsStrongerAxis() {
        final List<FlingGestureListener.Direction> seen = new ArrayList<>();
        FlingGestureListener.GestureAdapter adapter = new FlingGestureListener.GestureAdapter() {
            @Override
            public void onFling(FlingGestureListener.Direction direction) {
                seen.add(direction);
            }
        };
        // The same event serves as both start and end, since only the velocities differ between
        // calls.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);

        // |-900| > |300| picks x, and its sign gives LEFT. 200 against 800 picks y, and positive y
        // gives DOWN. 100 against -500 gives UP.
        adapter.onFling(event, event, -900f, 300f);
        adapter.onFling(event, event, 200f, 800f);
        adapter.onFling(event, event, 100f, -500f);

        assertEquals(FlingGestureListener.Direction.LEFT, seen.get(0));
        assertEquals(FlingGestureListener.Direction.DOWN, seen.get(1));
        assertEquals(FlingGestureListener.Direction.UP, seen.get(2));
    }
}
