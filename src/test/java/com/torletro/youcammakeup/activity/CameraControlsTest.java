/*
 * Drives the live camera screen through its controls outside the makeup panels: the facing switch,
 * the shot timer, the more-options sheet, the compare view, the back button and the category
 * button. Each test first calls openWithDevice, which sets the consent, permission and benchmark
 * flags, starts the camera through CameraLauncher from a bare activity, feeds the fake surface to
 * the GL view's callbacks and pumps the main looper until the controller holds a device. setUp
 * fakes an arm64 phone with a back and a front camera, and tearDown ends the screen, then resets
 * the camera infos, the captured state and the preferences the tests write, which outlive the
 * activity.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.dialog.BaseDialog;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.pfcamera.PfCamera;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.ProgressMapper;

import java.time.Duration;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The live camera's controls outside the makeup panels, tapped on a camera opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    /**
     * Set by openWithDevice and read by tearDown; it stays null when a test never opened the
     * camera, and tearDown then skips the lifecycle calls.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // An arm64 phone with a back and a front camera and a mounted shared storage.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 faces back and id 1 faces front, so the facing test has a device on each side to
        // switch between.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        // The remaining lifecycle runs in order before the shared static state below is reset.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        LiveMakeupCtrl.resetCapture();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        // These keys hold the timer, facing, filter, smoothing, reshaper and enlarger settings, so
        // a value set by one test does not become the next test's starting point.
        PreferenceHelper.settings.edit().remove("CAMERA_TIMER_VALUE").remove("CAMERA_SETTING_CAMERA_FACING_BACK")
                .remove("CAMERA_SETTING_FILTER").remove("CAMERA_SKIN_SMOOTH_VALUE").remove("CAMERA_FACE_RESHAPER_VALUE")
                .remove("CAMERA_EYE_ENLARGER_VALUE").commit();
    }

    @Test
    public void theFacingButtonReopensTheDeviceFacingTheOtherWayAndTheCameraStays() throws InterruptedException {
        CameraCtrl ctrl = openWithDevice();
        PfCamera first = ctrl.camera;
        boolean back = ctrl.autoModeActive;
        screen.get().findViewById(R.id.cameraFacingButton).performClick();
        // Polls at most 100 times with a 20 ms sleep, about two seconds, until the controller
        // holds a device other than the first one. The sleep gives work on other threads time, and
        // the idle runs what it posted to the main looper.
        for (int i = 0; i < 100 && (ctrl.camera == null || ctrl.camera == first); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.get().isFinishing());
        assertNotNull(ctrl.camera);
        assertNotSame(first, ctrl.camera);
        // The test reads autoModeActive as the facing flag, so after the switch it must be the
        // opposite of its value before.
        assertEquals(!back, ctrl.autoModeActive);
    }

    @Test
    public void withTheTimerOnTheShotCountsDownBeforeItIsTaken() throws InterruptedException {
        CameraCtrl ctrl = openWithDevice();
        CameraActivity camera = screen.get();
        // The hint's fade never ends here, so only the countdown changes the number shown.
        ShadowChoreographer.setPaused(true);
        try {
            camera.findViewById(R.id.cameraTimerModeButton).performClick();
            // From the default, one tap on the timer mode button gives a 3 second timer, so the
            // countdown shows 2, then 1, then nothing.
            assertEquals(3, PreferenceHelper.getCameraTimerValue());
            ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
            camera.findViewById(R.id.cameraShotButton).performClick();
            // waitForHint returns false instead of throwing, so a countdown that stalls fails on
            // this assertion.
            assertTrue(waitForHint(ctrl, "2"));
            // After the last second the number goes and the shot is taken.
            assertTrue(waitForHint(ctrl, "1"));
            assertTrue(waitForHint(ctrl, ""));
            // The paused preview is what the test takes as the sign that the shot was taken.
            assertTrue(ctrl.cameraPaused);
        } finally {
            // In a finally block, so a failed assertion does not leave frames paused for the tests
            // that follow.
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMoreButtonsOptionsSetTheCamerasSmoothingAndTimerAndATapAboveThemClosesThem() throws Exception {
        CameraCtrl ctrl = openWithDevice();
        CameraActivity camera = screen.get();
        // The reshape bar writes into the shared live setting, so its starting intensity is kept
        // here and put back in the finally block.
        int reshaper = LiveSettingCtrl.getCurrent().getIntensity(BeautyMode.FACE_RESHAPER);
        // The timer's hint fades without end here.
        ShadowChoreographer.setPaused(true);
        try {
            View more = camera.findViewById(R.id.cameraMoreOptionButton);
            assertEquals(View.VISIBLE, more.getVisibility());
            ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
            more.performClick();
            // Runs the posted work of the click so that the sheet is showing before
            // getLatestDialog reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog options = ShadowDialog.getLatestDialog();
            assertEquals("CameraMoreOptionDialog", options.getClass().getSimpleName());
            assertTrue(options.isShowing());
            assertTrue(more.isSelected());
            // The sheet's window spans the screen, so its four mode buttons share the screen's width
            // and the tap above them lands on its root.
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, options.getWindow().getAttributes().width);
            // Draws the sheet's window to a PNG with CameraShotTest's helper.
            CameraShotTest.draw(options.getWindow().getDecorView(), "more-options");

            // It opens on skin smoothing; a smoothing of 0 turns the smoother off.
            SeekBar smooth = options.findViewById(R.id.cameraSkinSmoothSeekBar);
            assertEquals(View.VISIBLE, smooth.getVisibility());
            // A progress of 40 is stored as 40 and turns the filter on; the progress of 0 after it
            // turns the filter off again.
            smooth.setProgress(40);
            assertEquals(40, PreferenceHelper.getCameraSkinSmoothValue());
            assertTrue(PreferenceHelper.isCameraSettingFilterOn());
            smooth.setProgress(0);
            assertFalse(PreferenceHelper.isCameraSettingFilterOn());

            // Face reshape has its two-way bar; the value is kept and handed to the live makeup.
            options.findViewById(R.id.cameraFaceReshaperButton).performClick();
            SeekBar reshape = options.findViewById(R.id.cameraReshapeSeekBar);
            assertEquals(View.VISIBLE, reshape.getVisibility());
            // The bar's progress is not the value itself: ProgressMapper turns 30 into the
            // progress, and the next two lines check that 30 comes back as both the stored value
            // and the live intensity.
            reshape.setProgress(ProgressMapper.toProgress(30));
            assertEquals(30, PreferenceHelper.getCameraFaceReshaperValue());
            assertEquals(30, LiveSettingCtrl.getCurrent().getIntensity(BeautyMode.FACE_RESHAPER));

            // The timer's 5 s choice is the camera's timer mode.
            options.findViewById(R.id.cameraTimerButton).performClick();
            // Choosing the timer tab hides the smoothing bar shown before it.
            assertEquals(View.GONE, smooth.getVisibility());
            options.findViewById(R.id.timer5s).performClick();
            assertEquals(CameraCtrl.TimerMode.MODE_5_SECS, ctrl.timerMode);
            assertTrue(ctrl.isTimerEnabled);
            assertEquals(5, PreferenceHelper.getCameraTimerValue());

            // A tap above the options closes them and gives the bottom bar back.
            ((BaseDialog) options).getContentView().performClick();
            // One second of clock lets the close finish before the sheet and the button are
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(options.isShowing());
            assertFalse(more.isSelected());
            CameraShotTest.draw(camera.getWindow().getDecorView(), "more-closed");
        } finally {
            LiveSettingCtrl.getCurrent().setIntensity(BeautyMode.FACE_RESHAPER, reshaper);
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void theCompareButtonShowsTheBeforeAndAfterViewAndASecondTapHidesIt() throws InterruptedException {
        CameraCtrl ctrl = openWithDevice();
        View compare = screen.get().findViewById(R.id.compareButton);
        compare.performClick();
        assertTrue(ctrl.compareView.compareVisible);
        assertEquals(View.VISIBLE, ctrl.compareView.getVisibility());
        compare.performClick();
        assertFalse(ctrl.compareView.compareVisible);
        // The second tap also clears the button's activated state, not only the compare view.
        assertFalse(compare.isActivated());
    }

    @Test
    public void theBackButtonLeavesTheCameraForTheHome() throws InterruptedException {
        openWithDevice();
        CameraActivity camera = screen.get();
        camera.findViewById(R.id.cameraBackButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving finishes the camera and starts LauncherActivity rather than only falling back to
        // it.
        assertTrue(camera.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onceShownTheCategoryButtonOpensTheCurrentCategorysPanel() throws InterruptedException {
        CameraCtrl ctrl = openWithDevice();
        CameraActivity camera = screen.get();
        // The launch is handled once the screen has the window's focus (an account look-up off the main thread).
        screen.windowFocusChanged(true);
        // A fixed wait of 30 rounds of 20 ms, with no condition, gives the off-main look-up time
        // to finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No panel is open before the tap, so the panel checked below comes from the category
        // button.
        assertNull(ctrl.currentPanel);
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        camera.findViewById(R.id.cameraModeContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message shows the panel that was actually open if the check fails.
        assertTrue(String.valueOf(ctrl.currentPanel), ctrl.currentPanel instanceof CameraLookPanel);
    }

    /** The main thread's clock runs on, a tenth of a second at a time, until the centre hint shows the text. */
    private static boolean waitForHint(CameraCtrl ctrl, String text) {
        // Each call runs at most 30 steps of 100 ms, three seconds of main-thread clock;
        // contentEquals compares the text without turning it into a String.
        for (int i = 0; i < 30 && !text.contentEquals(ctrl.cameraCenterHintTextView.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks again after the loop, so the result holds whether the text matched or the steps
        // ran out.
        return text.contentEquals(ctrl.cameraCenterHintTextView.getText());
    }

    /** A camera started from the home with consent, permissions and benchmark done, its device open. */
    private CameraCtrl openWithDevice() throws InterruptedException {
        // Consent, camera permissions and a finished GPU benchmark are set first, so that the
        // launch goes straight to the camera.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        // The intent that CameraLauncher started from the bare home builds the camera activity,
        // and setup takes it to the resumed state.
        screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CameraActivity camera = screen.get();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        // Each callback registered on the fake surface holder gets surfaceCreated by hand, so the
        // camera view goes on as if its surface had been made.
        for (SurfaceHolder.Callback callback : shadowOf(camera.cameraGLSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.cameraGLSurfaceView.getHolder());
        }
        // At most 100 rounds of 20 ms while the controller has no device yet; if it never opens,
        // the tests fail on their own checks.
        for (int i = 0; i < 100 && ctrl.camera == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs what was posted to the main looper as the device opened, before the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ctrl;
    }
}
