/*
 * Checks how CameraGestureHelper.onSingleTap handles a tap on a 400 × 600 preview. With a camera
 * set, it starts focus at the tapped point and reports that point to the listener. Mirrored mode
 * flips x across the preview width, and timer mode fires the shutter instead of focusing. With no
 * camera it returns false and reports nothing. The PfCamera proxy records the third argument of
 * each startFocus call, and listener calls are logged as text in events.
 */
package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pf.pfcamera.PfCamera;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraGestureHelperTest {
    private final List<String> events = new ArrayList<>();
    private final List<Point> focusPoints = new ArrayList<>();
    private CameraGestureHelper helper;
    private View preview;

    @Before
    public void setUp() {
        // A real activity from Robolectric gives SoundPlayer and FocusAreaView their context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new CameraGestureHelper(new SoundPlayer(activity), new FocusAreaView(activity, null));
        preview = new View(activity);
        // Gives the preview the 400-pixel width that mirroring measures from.
        preview.layout(0, 0, 400, 600);
        helper.setListener(new CameraGestureHelper.Listener() {
            @Override public void onFrontCameraSelected() { events.add("front"); }
            // The point is truncated to int so the text comparison is exact.
            @Override public void onFocusTapped(PointF point) { events.add("focus " + (int) point.x + "," + (int) point.y); }
            @Override public void onShutterTriggered() { events.add("shutter"); }
            @Override public void onRearCameraSelected() { events.add("rear"); }
        });
        helper.setCamera((PfCamera) Proxy.newProxyInstance(PfCamera.class.getClassLoader(), new Class<?>[]{PfCamera.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("startFocus")) {
                        // The third argument of startFocus is the focus point.
                        focusPoints.add((Point) args[2]);
                    }
                    // Every call returns null; a call to a method with a primitive return type
                    // would throw NullPointerException.
                    return null;
                }));
    }

    private static MotionEvent tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP event with equal down and event times and meta state 0.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void tapFocusesTheCameraOnTheTappedPoint() {
        assertTrue(helper.onSingleTap(preview, tap(100, 200)));
        assertEquals(new Point(100, 200), focusPoints.get(0));
        assertEquals("focus 100,200", events.get(0));
    }

    @Test
    public void mirroredPreviewFocusesTheMirroredPoint() {
        helper.setMirrored(true);
        helper.onSingleTap(preview, tap(100, 200));
        // Mirrored x is 400 - 100 = 300; y is unchanged at 200.
        assertEquals(new Point(300, 200), focusPoints.get(0));
    }

    @Test
    public void withTheTimerOnATapTriggersTheShutterInsteadOfFocus() {
        helper.setTimerEnabled(true);
        helper.onSingleTap(preview, tap(100, 200));
        assertEquals("shutter", events.get(0));
        // No startFocus call reached the camera.
        assertTrue(focusPoints.isEmpty());
    }

    @Test
    public void noCameraNoFocus() {
        helper.setCamera(null);
        // With no camera the tap is not consumed, and neither focus nor shutter is reported.
        assertEquals(false, helper.onSingleTap(preview, tap(100, 200)));
        assertTrue(events.isEmpty());
    }
}
