package com.torletro.clgpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLMakeupLiveCubeEyewearFilterTest {

    @Test
    public void onlyPointsBeyondTheTempleLineAreMirroredBack() {
        CLMakeupLiveCubeEyewearFilter filter = new CLMakeupLiveCubeEyewearFilter();
        float[] out = new float[6];
        // The first point lies outside the left line, the second on the origin's side of it.
        filter.smoothVertices(new float[]{-0.66f, 5f, 0.2f, -0.55f, 0f, 0f}, out);
        assertArrayEquals(new float[]{-0.3892f, 5f, 0.1178f, -0.55f, 0f, 0f}, out, 1e-3f);
    }

    @Test
    public void reshapingLiftsTheTemplePointsOfTheMeshItself() {
        CLMakeupLiveCubeEyewearFilter filter = new CLMakeupLiveCubeEyewearFilter();
        FloatBuffer mesh = CLMakeupLiveCubeEyewearFilter.toFloatBuffer(new float[]{0.7f, 0.2f, 0f, 0.1f, 0.2f, 0f});
        // The temple point's height is scaled away from 0.0133 by about 1.117; the inner point stays.
        filter.reshapeVertices(mesh);
        assertEquals(0.2218f, mesh.get(1), 1e-3f);
        assertEquals(0.2f, mesh.get(4), 1e-3f);
    }
}
