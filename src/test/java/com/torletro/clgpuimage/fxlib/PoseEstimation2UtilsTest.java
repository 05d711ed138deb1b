/*
 * Checks three geometry helpers on landmarks: whether a point lies on a segment, which side of a
 * line it lies on, and rotation about the origin.
 */
package com.torletro.clgpuimage.fxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PoseEstimation2UtilsTest {

    /**
     * A landmark at (x, y) with z 0 and its last three values 1.
     */
    private static PoseEstimation2.Landmark at(float x, float y) {
        return new PoseEstimation2.Landmark(x, y, 0f, 1f, 1f, 1f);
    }

    @Test
    public void segmentSideAndRotationRules() {
        PoseEstimation2.Landmark a = at(0f, 0f);
        PoseEstimation2.Landmark b = at(1f, 1f);
        assertTrue(PoseEstimation2Utils.Photo.isPointOnSegment(at(0.5f, 0.5f), a, b));
        // An endpoint counts as on the segment.
        assertTrue(PoseEstimation2Utils.Photo.isPointOnSegment(b, a, b));
        // On the line, but past the end.
        assertFalse(PoseEstimation2Utils.Photo.isPointOnSegment(at(1.5f, 1.5f), a, b));

        // For the line from (0, 0) to (1, 1), (1, 0) counts as left and (0, 1) does not; a point
        // on the line is not left either.
        assertTrue(PoseEstimation2Utils.Photo.isLeftOfLine(at(1f, 0f), a, b));
        assertFalse(PoseEstimation2Utils.Photo.isLeftOfLine(at(0f, 1f), a, b));
        assertFalse(PoseEstimation2Utils.Photo.isLeftOfLine(at(0.5f, 0.5f), a, b));

        // A quarter turn of pi/2 radians takes (1, 0) to (0, 1).
        PoseEstimation2.Landmark turned = PoseEstimation2Utils.Photo.rotateLandmark(at(1f, 0f), (float) (Math.PI / 2));
        assertEquals(0f, turned.x, 1e-6f);
        assertEquals(1f, turned.y, 1e-6f);
    }
}
