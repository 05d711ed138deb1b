/*
 * Exercises the divider of CameraCompareView through real touch dispatch on a view laid out at
 * 1000 by 1600, with a live filter attached, a bottom edge at 1200, and the view shown. Dragging
 * moves the divider as a fraction of the width, and touches away from the divider or while it is
 * hidden are refused.
 */
package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.clgpuimage.CLMakeupLiveFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraCompareViewTest {

    private CameraCompareView view;

    @Before
    public void setUp() {
        view = new CameraCompareView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1600);
        view.attachFilter(new CLMakeupLiveFilter());
        view.setBottomY(1200);
        view.show(0, false);
    }

    private boolean touch(int action, float x) {
        // Every touch is at y = 600, inside the 1200 bottom set in setUp; only x and the action
        // change.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 600, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void draggingTheDividerMovesIt() {
        assertTrue(touch(MotionEvent.ACTION_DOWN, 500));
        touch(MotionEvent.ACTION_MOVE, 600);

        // Moving from 500 to 600 on a 1000-wide view gives a position of 600 / 1000 = 0.6.
        assertEquals(0.6f, view.dividerPosition, 0.001f);
        assertTrue(view.dividerEverDragged);
    }

    @Test
    public void dividerStopsShortOfTheRightEdge() {
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_MOVE, 950);

        // The move to 950 leaves the divider where it started, at 0.5.
        assertEquals(0.5f, view.dividerPosition, 0.001f);
    }

    @Test
    public void touchAwayFromTheDividerOrWhileHiddenIsNotTaken() {
        // A touch at 100 is far from the divider, which sits at the middle (500), so the view does
        // not consume it.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100));
        view.hide();
        assertFalse(touch(MotionEvent.ACTION_DOWN, 500));
    }
}
