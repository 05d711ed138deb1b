/*
 * Checks the byte-to-float mapping test in both directions: the generated reference strip passes
 * and a flat strip fails.
 */
package com.torletro.clgpuimage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLCheckGPUQualityFilterTest {

    @Test
    public void referenceStripPassesAndAFlatOneIsCorrupt() {
        // The strip built for BYTE_TO_FLOAT_MAPPING serves as the reference, so it must not be
        // reported as corrupt.
        Bitmap reference = CLCheckGPUQualityFilter.createMappingBitmap(
                CLCheckGPUQualityFilter.CheckQualityType.BYTE_TO_FLOAT_MAPPING);
        assertFalse(CLCheckGPUQualityFilter.isMappingCorrupt(reference));

        // A 1 x 1280 strip filled with a single grey has no variation along its length, so it must
        // be flagged.
        Bitmap flat = Bitmap.createBitmap(1, 1280, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.GRAY);
        assertTrue(CLCheckGPUQualityFilter.isMappingCorrupt(flat));
    }
}
