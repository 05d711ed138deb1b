/*
 * Checks the flip flags of TextureCoords.getRotation against fixed coordinate arrays, and checks
 * that DEFAULT_COORDS still holds its values afterwards.
 */
package texture;

import static org.junit.Assert.assertArrayEquals;

import com.torletro.clgpuimage.Rotation;

import org.junit.Test;

public class TextureCoordsTest {

    @Test
    public void flipsMirrorTheRotatedCoordinates() {
        // With the third argument true, each y of the default pairs becomes 1 - y:
        // (0,1),(1,1),(0,0),(1,0) turn into (0,0),(1,0),(0,1),(1,1). A delta of 0 demands exact
        // values.
        assertArrayEquals(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
                TextureCoords.getRotation(Rotation.NORMAL, false, true), 0f);
        assertArrayEquals(new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f},
                TextureCoords.getRotation(Rotation.ROTATION_90, true, false), 0f);
        // The shared arrays are not changed by a flip.
        assertArrayEquals(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}, TextureCoords.DEFAULT_COORDS, 0f);
    }
}
