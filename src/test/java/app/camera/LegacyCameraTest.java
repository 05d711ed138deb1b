/*
 * Tests LegacyCamera on Robolectric's shadow camera, with one back camera at orientation 90
 * registered before each test and cleared after it. The focus tests set how many focus and
 * metering areas the parameters allow, then call startFocus with a flag, the preview rectangle,
 * the tap point, an area weight and a recorder. They then check the areas written back, whether
 * autofocus was requested, and what the recorder got. Other tests cover the camera id fallback,
 * the filtered parameters and clamp.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class LegacyCameraTest {

    /**
     * Each onFocusChanged call appends its result, so tests check both how many results came and
     * their values.
     */
    private final List<Boolean> focusResults = new ArrayList<>();
    private final PfCamera.FocusStateCallback recorder = new PfCamera.FocusStateCallback() {
        @Override
        public void onFocusChanged(boolean focused, PfCamera pfCamera) {
            focusResults.add(focused);
        }
    };

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Starts each test with the flag true, so the edge test can show startFocus clearing it.
        LiveMakeupCtrl.setFocusAreaValid(true);
    }

    @After
    public void tearDown() {
        // Removes the registered cameras, so each test starts with only the one from setUp.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Opens the back camera, writes the area limits into its parameters and sets them back, so
     * startFocus reads these limits.
     */
    private LegacyCamera openWithAreas(int focusAreas, int meteringAreas) {
        LegacyCamera camera = LegacyCamera.open(PfCameraFactory.CameraFacing.CAMERA_FACING_BACK);
        Camera.Parameters parameters = camera.camera.getParameters();
        shadowOf(parameters).setMaxNumFocusAreas(focusAreas);
        shadowOf(parameters).setMaxNumMeteringAreas(meteringAreas);
        camera.camera.setParameters(parameters);
        return camera;
    }

    @Test
    public void tapInTheMiddleFocusesOnA400UnitSquareAroundIt() {
        LegacyCamera camera = openWithAreas(1, 1);
        // The tap is at the centre of the 1000 by 500 preview, so the area is centred on (0, 0) in
        // the camera's area space and reaches 200 units each way; the weight 800 becomes the area
        // weight.
        camera.startFocus(false, new Rect(0, 0, 1000, 500), new Point(500, 250), 800, recorder);

        Camera.Parameters parameters = camera.camera.getParameters();
        Camera.Area expected = new Camera.Area(new Rect(-200, -200, 200, 200), 800);
        assertEquals(Arrays.asList(expected), parameters.getFocusAreas());
        assertEquals(Arrays.asList(expected), parameters.getMeteringAreas());
        assertTrue(shadowOf(camera.camera).hasRequestedAutoFocus());
        // The shadow reports a successful autofocus, and the recorder gets exactly one true.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        assertEquals(Arrays.asList(true), focusResults);
    }

    @Test
    public void tapAtTheEdgeIsRejectedAndMarksTheFocusAreaInvalid() {
        LegacyCamera camera = openWithAreas(1, 1);
        // A tap 20 px from the left edge of a 1000 px square is refused: the recorder gets one
        // false, the flag is cleared and autofocus is never requested.
        camera.startFocus(false, new Rect(0, 0, 1000, 1000), new Point(20, 500), 1000, recorder);

        assertEquals(Arrays.asList(false), focusResults);
        assertFalse(LiveMakeupCtrl.focusAreaValid);
        assertFalse(shadowOf(camera.camera).hasRequestedAutoFocus());
    }

    @Test
    public void withFacesOnlyFocusAreasCountAndWithoutThemFocusFailsAtOnce() {
        LegacyCamera meteringOnly = openWithAreas(0, 1);
        // With the first argument true, a metering area alone is not enough: with no focus area
        // allowed, one false is reported at once.
        meteringOnly.startFocus(true, new Rect(0, 0, 1000, 1000), new Point(500, 500), 1000, recorder);
        assertEquals(Arrays.asList(false), focusResults);
        // Released before another camera is opened.
        meteringOnly.release();

        focusResults.clear();
        LegacyCamera focusOnly = openWithAreas(1, 1);
        focusOnly.startFocus(true, new Rect(0, 0, 1000, 1000), new Point(500, 500), 1000, recorder);
        // With the first argument true, metering areas stay unset even when allowed, while
        // autofocus is still requested.
        assertNull(focusOnly.camera.getParameters().getMeteringAreas());
        assertTrue(shadowOf(focusOnly.camera).hasRequestedAutoFocus());
    }

    @Test
    public void withoutFocusAreasATapMetersAndReportsOneResultWithoutAutoFocus() {
        LegacyCamera meteringOnly = openWithAreas(0, 1);
        // With the first argument false and no focus areas, the tap still sets one metering area
        // and reports a single true at once without autofocus.
        meteringOnly.startFocus(false, new Rect(0, 0, 1000, 1000), new Point(500, 500), 1000, recorder);

        assertEquals(1, meteringOnly.camera.getParameters().getMeteringAreas().size());
        assertEquals(Arrays.asList(true), focusResults);
        assertFalse(shadowOf(meteringOnly.camera).hasRequestedAutoFocus());
    }

    @Test
    public void missingFacingFallsBackToCameraZeroAndNoCameraFails() {
        // Only a back camera is registered, so asking for the front one falls back to id 0.
        assertEquals(0, LegacyCamera.findCameraId(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT));
        // An id that is not a number still describes camera 0: back facing, orientation 90.
        PfCamera.CameraInfo info = LegacyCamera.describeCamera("not a number");
        assertEquals(PfCameraFactory.CameraFacing.CAMERA_FACING_BACK, info.getFacing());
        assertEquals(90, info.getOrientation());

        // With no camera registered, the lookup throws instead of falling back.
        ShadowCamera.clearCameraInfo();
        try {
            LegacyCamera.findCameraId(PfCameraFactory.CameraFacing.CAMERA_FACING_BACK);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("No physical camera can be used.", expected.getMessage());
        }
    }

    @Test
    public void parametersKeepOnlyKnownFlashModesAndNv21() {
        LegacyCamera camera = LegacyCamera.open(PfCameraFactory.CameraFacing.CAMERA_FACING_BACK);
        Camera.Parameters raw = camera.camera.getParameters();
        // strobe is supported by the raw parameters but filtered out; only off and torch remain,
        // setting strobe leaves the mode at off, and torch is accepted.
        shadowOf(raw).setSupportedFlashModes("off", "torch", "strobe");
        raw.setFlashMode("off");
        camera.camera.setParameters(raw);

        PfCamera.Parameters parameters = camera.getParameters();
        assertEquals(Arrays.asList("off", "torch"), parameters.getSupportedFlashModes());
        parameters.setFlashMode("strobe");
        assertEquals("off", parameters.getFlashMode());
        parameters.setFlashMode("torch");
        assertEquals("torch", parameters.getFlashMode());
        try {
            // Any preview format other than NV21 is rejected with IllegalArgumentException.
            parameters.setPreviewFormat(ImageFormat.YV12);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void clampTakesTheLowerBoundFirst() {
        // The arguments are lower, upper, value: 1500 is cut to 1000, -1500 is raised to -1000,
        // and 10 passes unchanged.
        assertEquals(1000, LegacyCamera.clamp(-1000, 1000, 1500));
        assertEquals(-1000, LegacyCamera.clamp(-1000, 1000, -1500));
        assertEquals(10, LegacyCamera.clamp(-1000, 1000, 10));
    }
}
