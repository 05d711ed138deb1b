/*
 * Runs a front-facing camera through the factory with the legacy Camera API under Robolectric. It
 * checks which camera id gets opened, that a preview size set through the wrapper's parameters
 * reads back, and that the picture callback sees a shutter event before the image bytes. Camera
 * infos are registered per test and cleared in tearDown.
 */
package com.pf.pfcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PfCameraFactoryTest {

    @After
    public void tearDown() {
        // Shadow camera infos are held statically; clearing them keeps the ids registered here out
        // of later tests.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void opensTheFrontCameraSetsThePreviewSizeAndTakesAPicture() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Back at id 0 and front at id 1, so the front camera is the one at id 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        final PfCamera camera = PfCameraFactory.a(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT,
                PfCameraFactory.CameraLibrary.CAMERA_1);
        // The shadow must report id 1, the front entry registered above, as the last camera
        // opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(PfCameraFactory.CameraLibrary.CAMERA_1, camera.getLibrary());

        PfCamera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        // The size takes effect only once the parameters are written back; reading getParameters
        // again confirms the round trip through setParameters.
        camera.setParameters(parameters);
        assertEquals(640, camera.getParameters().getPreviewSize().getWidth());
        assertEquals(480, camera.getParameters().getPreviewSize().getHeight());
        camera.startPreview();

        final List<Object> events = new ArrayList<>();
        // Events are appended in arrival order, so the shutter must sit at index 0 and the picture
        // data at index 1.
        camera.setPictureCallback(new PfCamera.PictureCallback() {
            @Override
            public void onShutter() {
                events.add("shutter");
            }

            @Override
            public void onPictureTaken(byte[] data, PfCamera taken) {
                // The callback must hand back the very wrapper it was set on, checked by identity.
                assertSame(camera, taken);
                events.add(data);
            }
        });
        assertEquals(2, events.size());
        assertEquals("shutter", events.get(0));
        // The picture data is expected to be an empty byte array here.
        assertArrayEquals(new byte[0], (byte[]) events.get(1));
        camera.release();
    }
}
