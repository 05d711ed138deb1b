/*
 * Exercises FPSampleController's visibility, touch and clear behaviour under Robolectric, passing
 * null for the attribute set to each view constructor. The first test drives enable, disable and a
 * compare's start and stop, then sends one ACTION_DOWN before and after setBlockMotion(true). The
 * second adds a FeaturePointGuideView as the controller's child, links them by calling
 * onFinishInflate, hides the guide as its animation would, and checks that clear shows it again
 * and drops its focus point.
 */
package com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FPSampleControllerTest {

    @Test
    public void compareHidesAShownPanelOnlyUntilItStops_andBlockMotionEatsTouches() {
        FPSampleController controller = new FPSampleController(RuntimeEnvironment.getApplication(), null);

        controller.enable();
        // startCompare hides an enabled panel; stopCompare then restores the visibility the panel
        // had before the compare began.
        controller.startCompare();
        assertFalse(controller.isVisible());
        controller.stopCompare();
        assertTrue(controller.isVisible());

        // A panel hidden before the compare stays hidden after it.
        controller.disable();
        assertFalse(controller.isEnabled());
        controller.startCompare();
        controller.stopCompare();
        assertFalse(controller.isVisible());

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0);
        // With motion not blocked the controller returns false, leaving the touch unconsumed.
        assertFalse(controller.onTouchEvent(down));
        controller.setBlockMotion(true);
        assertTrue(controller.onTouchEvent(down));
        // The same obtained event is sent both times, so only setBlockMotion differs between the
        // two calls; recycle returns it to the pool afterwards.
        down.recycle();
    }

    @Test
    public void clearBringsBackAGuideTheUserHidAndDropsItsFocus() {
        FPSampleController controller = new FPSampleController(RuntimeEnvironment.getApplication(), null);
        FeaturePointGuideView guide = new FeaturePointGuideView(RuntimeEnvironment.getApplication(), null);
        guide.setId(R.id.featurePointGuideView);
        controller.addView(guide);
        // The guide is given its layout id before being added; onFinishInflate is called by hand
        // because no layout is inflated here, and the next assertion checks it linked the guide to
        // the controller.
        controller.onFinishInflate();
        assertEquals(controller, guide.controller);

        guide.focusPoint = FeaturePointsDef.FeaturePoints.LEFT_EYE_CENTER;
        // What the guide's hide animation does when it ends.
        guide.setVisibility(View.INVISIBLE);
        // onGuideHidden is reached through the guide's own controller reference, the path the end
        // of its hide animation takes.
        guide.controller.onGuideHidden();

        controller.clear();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertNull(guide.focusPoint);
    }
}
