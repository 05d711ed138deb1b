/*
 * Checks that LipPlumperFilter's two render passes get targets sized to the output, that destroy
 * clears their GL handles, and that setParameters keeps its own copy of the metadata.
 */
package com.torletro.clgpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LipPlumperFilterTest {

    @Test
    public void passTargetsFollowTheOutputSizeAndGoWithTheFilter() {
        LipPlumperFilter filter = new LipPlumperFilter();
        // A size change creates both passes' targets at 640 x 480.
        filter.onOutputSizeChanged(640, 480);
        assertEquals(640, filter.pass1Targets.width);
        assertEquals(480, filter.pass2Targets.height);
        // The passes are 2D: no depth buffer.
        assertNull(filter.pass1Targets.renderBuffers);

        // After destroy the target objects remain, but their framebuffer and texture fields are
        // null.
        filter.destroy();
        assertNull(filter.pass1Targets.frameBuffers);
        assertNull(filter.pass2Targets.textures);
    }

    @Test
    public void parametersAreCopiedNotShared() {
        LipPlumperFilter filter = new LipPlumperFilter();
        CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata metadata = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata();
        metadata.retouch_lip_plumper_kernel_size = 15;
        metadata.retouch_lip_plumper_wrinkless = 60f;
        filter.setParameters(metadata, new CLMakeupLiveLipStickFilter.LipstickData());
        // Changing the caller's object after setParameters must not reach the filter.
        metadata.retouch_lip_plumper_kernel_size = 3;

        // Both the kernel size 15 and the wrinkle value 60 survive, so the filter holds a copy,
        // not the caller's object.
        assertEquals(15, filter.reshapeMetadata.retouch_lip_plumper_kernel_size);
        assertEquals(60f, filter.reshapeMetadata.retouch_lip_plumper_wrinkless, 0f);
    }
}
