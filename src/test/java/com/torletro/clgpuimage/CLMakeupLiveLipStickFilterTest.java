/*
 * Checks that the lipstick filter takes a frame's luma range only when that frame's mask arrays
 * have been allocated.
 */
package com.torletro.clgpuimage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLMakeupLiveLipStickFilterTest {

    @Test
    public void frameDataIsTakenOnlyWhenItsMasksAreComplete() {
        CLMakeupLiveLipStickFilter filter = new CLMakeupLiveLipStickFilter();
        CLMakeupLiveFilter.LiveDynamicRangeMetadata range = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
        range.min_luma = 0.2f;
        range.max_luma = 0.6f;

        // No masks allocated: the frame is ignored and the full range stays.
        filter.setLipstickData(new CLMakeupLiveLipStickFilter.LipstickData(), range);
        // max_luma still reads 1.0, the full range, not the 0.6 that was passed.
        assertEquals(1.0f, filter.dynamicRange.max_luma, 0f);

        CLMakeupLiveLipStickFilter.LipstickData data = new CLMakeupLiveLipStickFilter.LipstickData();
        // AllocByteArray sizes both arrays from the four dimensions; with 2, 3, 4 and 5 they hold
        // 24 and 20 bytes.
        data.AllocByteArray(2, 3, 4, 5);
        assertEquals(24, data.m_mouth_mask_data.length);
        assertEquals(20, data.m_shimmer_data.length);
        filter.setLipstickData(data, range);
        // Once the data is complete, both bounds are taken from the passed range.
        assertEquals(0.2f, filter.dynamicRange.min_luma, 0f);
        assertEquals(0.6f, filter.dynamicRange.max_luma, 0f);
    }
}
