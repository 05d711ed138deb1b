/*
 * Checks the controller built on android.hardware.Camera against Robolectric's camera shadow, with
 * one back camera registered. The controller opens the camera off the main thread and reports
 * through the selection callback. Each test therefore polls the main looper until the expected
 * number of events has arrived, and closing reports the same way. A second test checks that a
 * preview frame's buffer is queued back to the camera.
 */
package camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import cameracore.AnimationSelectionCallback;
import cameracore.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class TextureCameraControllerTest {

    /**
     * Completions add the controller and errors add the boxed error code, so an assertSame against
     * the controller also proves that entry was not an error.
     */
    private final List<Object> events = new ArrayList<>();
    private final AnimationSelectionCallback callback = new AnimationSelectionCallback() {
        @Override
        public void onComplete(CameraControl controller) {
            events.add(controller);
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            events.add(errorCode);
        }
    };

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // Removes the camera registered in setUp so it can't leak into later tests.
        ShadowCamera.clearCameraInfo();
    }

    /** Runs the main looper until the worker thread's task has posted its result. */
    private void awaitEvents(int count) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, and idles the main looper
        // on each pass so posted results get delivered. The final assert fails if too few or too
        // many events arrived.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, events.size());
    }

    @Test
    public void opensInTheBackgroundThenClosesAndTakesNoPictureWhenClosed() throws Exception {
        TextureCameraController controller = new TextureCameraController(() -> "0", callback);
        // Right after construction the open has not been reported yet, and the controller is not
        // ready.
        assertFalse(controller.isReady());

        awaitEvents(1);
        assertSame(controller, events.get(0));
        assertTrue(controller.isOpened());
        assertTrue(controller.isReady());
        assertNotNull(controller.camera);

        controller.closeCamera(callback);
        awaitEvents(2);
        assertSame(controller, events.get(1));
        assertFalse(controller.isOpened());

        List<String> steps = new ArrayList<>();
        controller.takePicture(new MethodChannel() {
            @Override
            public void onShutter() {
                steps.add("shutter");
            }

            @Override
            public void onRawPicture(byte[] data) {
                steps.add("raw");
            }

            @Override
            public void onJpegPicture(byte[] data) {
                steps.add("jpeg");
            }
        });
        // With the camera closed, takePicture must call none of the shutter, raw or jpeg
        // callbacks.
        assertTrue(steps.isEmpty());
    }

    @Test
    public void handsEachLiveFrameBufferBackToTheCamera() throws Exception {
        TextureCameraController controller = new TextureCameraController(() -> "0", callback);
        awaitEvents(1);
        controller.previewView = new TextureView(RuntimeEnvironment.getApplication());
        controller.requestLiveData(data -> { });
        ShadowCamera camera = shadowOf(controller.camera);
        // Counts the buffers queued so far, so the check below is relative to whatever was already
        // queued when live data began.
        int queued = camera.getAddedCallbackBuffers().size();

        camera.invokePreviewCallback(controller.previewBuffer);

        assertEquals("the frame's buffer goes back to the camera for the next frame",
                queued + 1, camera.getAddedCallbackBuffers().size());
        assertSame(controller.previewBuffer, camera.getAddedCallbackBuffers().get(queued));
        controller.stopLiveDataProcessing();
    }
}
