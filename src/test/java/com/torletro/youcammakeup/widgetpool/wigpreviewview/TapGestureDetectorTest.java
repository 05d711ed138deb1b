/*
 * Checks the tap detector with two taps 100 ms apart, which should report no single tap. A later
 * tap 2000 ms on should report exactly one once the looper clock moves past it. Every tap is a
 * down and an up 50 ms later at the same point.
 */
package com.torletro.youcammakeup.widgetpool.wigpreviewview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The opening tutorial's tap detector: a single tap is told once no second one follows; a double tap is none. */
@RunWith(RobolectricTestRunner.class)
public class TapGestureDetectorTest {

    /**
     * This is a one-slot array so the listener lambda can increment it. The field starts at 0 for
     * each test instance.
     */
    private final int[] singleTaps = new int[1];

    @Test
    public void aDoubleTapIsNotToldAsASingleTap() {
        TapGestureDetector detector = new TapGestureDetector(RuntimeEnvironment.getApplication().getResources());
        detector.setListener(event -> singleTaps[0]++);
        tap(detector, 0);
        tap(detector, 100);
        // Advancing the clock one second lets any delayed single-tap report fire. The count stays
        // 0 because the second tap made the pair a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, singleTaps[0]);

        // Starting 2000 ms after the first tap puts this tap well clear of the earlier pair, so it
        // stands alone.
        tap(detector, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, singleTaps[0]);
    }

    /**
     * Builds a down at downTime and an up 50 ms later at (50, 50), feeds both to the detector,
     * then recycles them back to the MotionEvent pool.
     */
    private static void tap(TapGestureDetector detector, long downTime) {
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 50, 50, 0);
        detector.onTouchEvent(down);
        detector.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
