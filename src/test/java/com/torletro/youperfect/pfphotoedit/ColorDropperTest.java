package com.torletro.youperfect.pfphotoedit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorDropperTest {

    @Test
    public void dragMovesTheLoupeAndKeepsItOnTheCover() {
        // 200 x 200 view, identity MVP: world (0, 0) is the view's centre; the loupe's radius is 15 px.
        ColorDropper dropper = new ColorDropper(null, 200, 200);
        dropper.setBounds(new RectF(50, 50, 150, 150));
        assertTrue(dropper.hitTest(0f, 0f));

        // 500 px to the right (y up) is clamped to the cover's right edge, x = 150 (world 0.5).
        dropper.move(2.5f, 0f, 500f, 0f);
        assertFalse(dropper.hitTest(0f, 0f));
        assertTrue(dropper.hitTest(0.5f, 0f));

        // 300 px up (y up in the move, y down on the view) is clamped to the top edge: (150, 50) = world (0.5, 0.5).
        dropper.move(0f, 0.15f, 0f, 300f);
        assertTrue(dropper.hitTest(0.5f, 0.5f));
    }
}
