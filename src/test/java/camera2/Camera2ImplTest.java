/*
 * Checks the Camera2 helpers against Robolectric's camera manager shadow. It covers looking up a
 * camera id by facing, reading back a camera's facing and sensor orientation, and picking the
 * largest output size by area. setUp first gives the common context the test application.
 */
package camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.Arrays;
import java.util.Collections;
import java.util.NoSuchElementException;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class Camera2ImplTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds characteristics with only the lens facing and sensor orientation set.
     */
    private static CameraCharacteristics camera(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        return characteristics;
    }

    @Test
    public void findsTheCameraIdAndSensorOrientationByFacing() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        // The external camera is listed first, so the lookup must skip it rather than take the
        // first id. With no back camera present, asking for one throws NoSuchElementException.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_EXTERNAL, 0));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));

        String id = Camera2Impl.findCameraIdByFacing(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT);
        assertEquals("1", id);
        PfCamera.CameraInfo info = Camera2Impl.getCameraInfo(id);
        assertEquals(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT, info.getFacing());
        assertEquals(270, info.getOrientation());
        try {
            Camera2Impl.findCameraIdByFacing(PfCameraFactory.CameraFacing.CAMERA_FACING_BACK);
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void largestSizeIsChosenByAreaWithoutIntOverflow() {
        // 65536 × 65536 is 2^32, which wraps to 0 in int arithmetic, so an area computed in ints
        // would rank this size smallest; it must come out largest. The other pair checks area
        // rather than width: 4000 × 1000 = 4,000,000 loses to 1920 × 2160 = 4,147,200.
        Size huge = new Size(65536, 65536);
        Size wide = new Size(4000, 1000);
        Size tall = new Size(1920, 2160);
        assertEquals(huge, Collections.max(Arrays.asList(wide, huge, tall), new Camera2Impl.SizeAreaComparator()));
        assertEquals(tall, Collections.max(Arrays.asList(wide, tall), new Camera2Impl.SizeAreaComparator()));
    }
}
