/*
 * Checks the warp filter's texture-coordinate remapping against the rotation offset, and that
 * copying from an invalid frame's metadata copies only its flag.
 */
package com.torletro.clgpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLMakeupLiveObject3DWarpFilterTest {

    @Test
    public void texCoordsFollowTheFrameRotationPastTheOffset() {
        CLMakeupLiveObject3DWarpFilter filter = new CLMakeupLiveObject3DWarpFilter();
        float[] coords = CLMakeupLiveObject3DWarpFilter.DEFAULT_TEX_COORDS;
        // The default offset is 90: a frame at 90 is upright, one at 0 is a quarter turn back.
        assertArrayEquals(coords, filter.remapTexCoords(coords, 90), 0f);
        // Frame 0 with offset 90 is 90 degrees behind, which gives this quarter-turned order.
        assertArrayEquals(new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f}, filter.remapTexCoords(coords, 0), 0f);

        filter.setRotationOffset(0);
        // Offset 0 with frame 90 is 90 degrees ahead instead; each coordinate is one minus its
        // value in the frame-0 case, a half turn from it.
        assertArrayEquals(new float[]{1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f}, filter.remapTexCoords(coords, 90), 0f);
    }

    @Test
    public void anInvalidFrameCopiesOnlyItsFlag() {
        CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata kept = new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata();
        kept.is_valid = true;
        kept.rotation = 90;
        // A freshly made metadata is invalid, as the assertion shows, so only is_valid changes and
        // rotation keeps 90.
        kept.Copy(new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata());
        assertFalse(kept.is_valid);
        assertEquals(90, kept.rotation);
    }
}
