package com.torletro.clgpuimage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLMakeupLivePeltaRelFilterTest {

    @Test
    public void aFrameWithoutMaskLeavesTheMaskSizeAtItsStandIn() {
        CLMakeupLivePeltaRelFilter filter = new CLMakeupLivePeltaRelFilter();
        CLMakeupLivePeltaRelFilter.PeltaRelData frame = new CLMakeupLivePeltaRelFilter.PeltaRelData();
        frame.AllocByteArray(8, 6);
        // No mask this frame, but a smoothed-Y map: the mask texture is the 4 x 4 stand-in, so the
        // next 8 x 6 mask must be allocated anew, not written into it.
        frame.m_segment_map_data = null;
        filter.updatePeltaRelData(frame);
        assertEquals(4, filter.cachedSegmentMapWidth);
        assertEquals(4, filter.cachedSegmentMapHeight);
    }
}
