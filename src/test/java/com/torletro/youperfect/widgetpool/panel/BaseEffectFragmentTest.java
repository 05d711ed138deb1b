/*
 * Drives the compare-button touch listener of a BaseEffectFragment directly with hand-built
 * touchscreen events. rootView and compareButton are set by hand, so no fragment lifecycle runs.
 */
package com.torletro.youperfect.widgetpool.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseEffectFragmentTest {

    /**
     * The compare button is pressed by a finger with id 1 (another finger held id 0 elsewhere); a finger with id 0 then
     * comes onto the button at index 0. Cancelling the gesture releases the press.
     */
    @Test
    public void aCancelledGestureReleasesThePressHeldByAFingerNotAtIndexZero() {
        // An empty anonymous subclass is enough, as the test uses only the fragment's fields and
        // its listener.
        BaseEffectFragment panel = new BaseEffectFragment() {
        };
        panel.rootView = new View(RuntimeEnvironment.getApplication());
        panel.compareButton = new View(RuntimeEnvironment.getApplication());

        // The first event holds only id 1, at index 0. The second puts id 0 at index 0 and moves
        // id 1 to index 1, so the finger that pressed is no longer at index zero.
        touch(panel, MotionEvent.ACTION_DOWN, 1);
        touch(panel, MotionEvent.ACTION_POINTER_DOWN, 0, 1);
        assertTrue(panel.compareButton.isPressed());

        touch(panel, MotionEvent.ACTION_CANCEL, 0, 1);
        assertFalse(panel.compareButton.isPressed());
    }

    /**
     * Builds one finger per given id, all at coordinate (0, 0), and hands the event straight to
     * the listener with the compare button as the view. The action is passed as is with no
     * pointer-index bits, so a POINTER_DOWN refers to index 0.
     */
    private static void touch(BaseEffectFragment panel, int action, int... pointerIds) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerIds.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerIds.length];
        for (int i = 0; i < pointerIds.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointerIds[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
        }
        panel.compareTouchListener.onTouch(panel.compareButton, MotionEvent.obtain(0, 0, action, pointerIds.length,
                properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
