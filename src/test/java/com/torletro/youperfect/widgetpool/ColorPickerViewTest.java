/*
 * Checks how ColorPickerView reports colour changes to its listener. A direct updateColor call
 * passes the caller's touch-end flag and task through. A touch is reported as coming from the
 * user, with touch-end set and no task. Each report is stored as an array of rgb, fromUser,
 * fromTouchEnd and task.
 */
package com.torletro.youperfect.widgetpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewTest {
    private final List<Object[]> reports = new ArrayList<>();

    private ColorPickerView view() {
        ColorPickerView view = new ColorPickerView(RuntimeEnvironment.getApplication());
        // Laying the view out at 100 by 100 gives it a size, so the touch at (50, 0) lands inside
        // it.
        view.layout(0, 0, 100, 100);
        view.setOnColorChangedListener((rgb, fromUser, fromTouchEnd, task) ->
                reports.add(new Object[] {rgb, fromUser, fromTouchEnd, task}));
        return view;
    }

    @Test
    public void updateColorReportsOnceWithTheCallersFlagsAndTask() {
        ColorPickerView view = view();
        Runnable task = () -> { };

        view.updateColor(0x00ff00, false, true, task);

        assertEquals(1, reports.size());
        // 0x00ff00 is passed without alpha but the report holds 0xff00ff00, so the reported colour
        // is expected to be opaque.
        assertEquals(0xff00ff00, reports.get(0)[0]);
        assertEquals(true, reports.get(0)[2]);
        assertSame(task, reports.get(0)[3]);
    }

    @Test
    public void aTouchOnTheFieldComesFromTheUserWithNoTask() {
        ColorPickerView view = view();

        // A lone ACTION_UP with no preceding down is enough to produce one report.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 0f, 0));

        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0)[1]);
        assertEquals(true, reports.get(0)[2]);
        assertNull(reports.get(0)[3]);
    }
}
