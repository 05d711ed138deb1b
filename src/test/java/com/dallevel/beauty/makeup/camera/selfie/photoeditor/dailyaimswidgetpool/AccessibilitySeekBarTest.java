package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessibilitySeekBarTest {

    private final StringBuilder spoken = new StringBuilder();

    private AccessibilitySeekBar newSeekBar() {
        AccessibilitySeekBar seekBar = new AccessibilitySeekBar(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void announceForAccessibility(CharSequence text) {
                spoken.append(text);
            }
        };
        seekBar.setContentDescription("Intensity");
        seekBar.setProgress(40);
        seekBar.setConverter(progress -> progress / 10);
        return seekBar;
    }

    @Test
    public void focusSpeaksOnlyTheDescriptionAndConvertedProgress() {
        AccessibilitySeekBar seekBar = newSeekBar();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        seekBar.onInitializeAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Intensity 4", spoken.toString());
        assertTrue(event.getText().isEmpty());
        assertEquals(-1, event.getItemCount());

        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        seekBar.onInitializeAccessibilityNodeInfo(info);
        assertEquals(View.class.getName(), info.getClassName());
    }

    @Test
    public void otherEventsAnnounceNothing() {
        AccessibilitySeekBar seekBar = newSeekBar();
        seekBar.onInitializeAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        seekBar.onPopulateAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SELECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Intensity 4", spoken.toString());
    }
}
