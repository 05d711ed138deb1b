/*
 * Checks three camera helpers under Robolectric: filtering preview sizes by aspect ratio, mapping
 * a facing to a legacy camera id and that id back to a descriptor, and spotting continuous focus
 * in camera parameters. Each test registers its own camera infos in the shadow camera, and
 * tearDown clears them so tests don't see each other's cameras.
 */
package com.pf.makeupcam.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @After
    public void tearDown() {
        // Camera infos added through ShadowCamera are held statically, so they are removed after
        // every test; without this, ids from one test would leak into the next.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void filterByRatioKeepsBothOrientationsOfTheRatioOnly() {
        PfCamera.CameraSize wide = new PfCamera.CameraSize(1920, 1080);
        PfCamera.CameraSize tall = new PfCamera.CameraSize(1080, 1920);
        PfCamera.CameraSize fourByThree = new PfCamera.CameraSize(1440, 1080);
        List<PfCamera.CameraSize> sizes = Arrays.asList(wide, fourByThree, tall);

        // A 16:9 and a 9:16 ratio both keep 1920x1080 and 1080x1920, in input order, so the filter
        // must ignore orientation; 1440x1080 does not match either and drops out.
        assertSizes(CameraUtils.filterByRatio(sizes, AspectRatio.RATIO_16_TO_9.getRatio()), wide, tall);
        assertSizes(CameraUtils.filterByRatio(sizes, AspectRatio.RATIO_9_TO_16.getRatio()), wide, tall);
        // Only 1440x1080 matches 4:3, since 1440 / 1080 = 1.333.
        assertSizes(CameraUtils.filterByRatio(sizes, AspectRatio.RATIO_4_TO_3.getRatio()), fourByThree);
    }

    // CameraSize.equals only matches Camera.Size, so the sizes are compared by identity.
    private static void assertSizes(List<PfCamera.CameraSize> actual, PfCamera.CameraSize... expected) {
        // Checking the count first makes an extra trailing entry fail, which the index loop alone
        // would miss.
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], actual.get(i));
        }
    }

    @Test
    public void cameraOneIdAndDescriptorFollowTheFacing() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The back camera is id 0 and the front is id 1, so a front request must resolve to id
        // "1", returned as a string.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        String id = CameraUtils.getCameraId(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT, PfCameraFactory.CameraLibrary.CAMERA_1);
        assertEquals("1", id);
        PfCamera.CameraInfo descriptor = CameraUtils.getCameraDescriptor(id, PfCameraFactory.CameraLibrary.CAMERA_1);
        assertEquals(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT, descriptor.getFacing());
        // The descriptor carries the orientation registered for id 1, 270, not the back camera's
        // 90.
        assertEquals(270, descriptor.getOrientation());
    }

    // The camera screens set FOCUS_MODE_CONTINUOUS_PICTURE when this answers true.
    @Test
    public void continuousFocusIsTheContinuousPictureMode() {
        // Parameters come from an opened shadow camera that is released at once; the test then
        // sets supported modes on that parameters object.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        ((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).setSupportedFocusModes(
                Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // The supported list holds auto and continuous-picture focus, and the check passes because
        // continuous-picture is among them.
        assertTrue(CameraUtils.isContinuousFocusSupported(parameters));
    }
}
