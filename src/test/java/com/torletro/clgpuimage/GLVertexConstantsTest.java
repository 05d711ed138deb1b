/*
 * Tests the two plain-Java helpers of GLVertexConstants: the FPS tracker, which reports through a
 * callback, and the frame builder's default timestamp.
 */
package com.torletro.clgpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The renderer itself needs EGL, which Robolectric lacks: only its plain-Java parts are tried here.
 */
@RunWith(RobolectricTestRunner.class)
public class GLVertexConstantsTest {

    @Test
    public void fpsIsReportedFromTheFourthFrameOn() throws InterruptedException {
        List<Float> reported = new ArrayList<>();
        // reported::add receives each FPS value the tracker reports.
        GLVertexConstants.FpsTracker tracker = GLVertexConstants.FpsTracker.create(reported::add);
        for (int i = 0; i < 3; i++) {
            tracker.tick();
        }
        // Three ticks report nothing yet.
        assertTrue(reported.isEmpty());
        // The 20 ms pause makes the measured span non-zero, so the fourth tick reports a finite
        // positive rate, asserted to be below 60.
        Thread.sleep(20);
        tracker.tick();
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) > 0f && reported.get(0) < 60f);

        // A null callback gives the shared NONE tracker rather than a new one.
        assertSame(GLVertexConstants.FpsTracker.NONE, GLVertexConstants.FpsTracker.create(null));
    }

    @Test
    public void frameWithoutTimestampKeepsMinusOne() {
        GLVertexConstants.Frame frame = GLVertexConstants.Frame.newBuilder()
                .setData(new byte[6]).setWidth(2).setHeight(2).build();
        // Without a timestamp set, the builder leaves -1.
        assertEquals(-1L, frame.getTimestamp());
        assertEquals(2, frame.width);
    }
}
