/*
 * Robolectric tests that drive the real home and camera screens into the camera's video mode and
 * check that its buttons and lipstick cells are shown at a pressable size. setUp sets up a
 * returning user's device through static fields, shadows and preferences, and tearDown puts each
 * of them back. Each test opens the camera the way a user does, by clicking the home's Makeup Cam
 * button and building the camera from the intent that click records. The main looper is paused, so
 * the helpers run its tasks themselves in bounded rounds, because the mode button's pulse keeps
 * posting new work.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.io.File;
import java.util.function.BooleanSupplier;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.ViewThrottler2;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/** The live camera's video mode, switched on from the camera the home opens: its switch and its panels' cells show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraShotTest.FaceCamera.class)
public class CameraVideoModeTest {
    /**
     * The paused looper runs main-thread tasks only when asked to; idle() is used before video
     * mode starts, and run() steps through tasks with a cap once the pulse is running.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    /**
     * Keeps the real data directory so that tearDown can put back the Environment field that setUp
     * points elsewhere.
     */
    private File dataDirectory;
    /**
     * Set only by openCameraFromHome, and tearDown destroys it without a null check, so every test
     * has to open the camera through that helper.
     */
    private ActivityController<LauncherActivity> home;
    /**
     * tearDown checks this for null, so it is skipped when opening the camera failed before the
     * camera activity was built.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // A returning user on an arm64 phone of 8 GB with a back camera, who agreed to the consent, granted the
        // camera and microphone and ran the benchmark.
        dataDirectory = Environment.getDataDirectory();
        // Points Environment's data root at the parent of the app's files folder, so paths built
        // from the data directory fall under the app's own test folder.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        // The field counts kilobytes, so 8 * 1024 * 1024 kB is 8 GB; tearDown sets it back to null
        // so the next test does not see this value.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so unless a test adds
        // another there is only a back camera and no flip.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        // commit() writes synchronously, so the consent is stored before any activity reads it.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        // Grants exactly the permissions CameraCtrl reports it needs, so the camera does not stop
        // to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraAndAudioPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
    }

    @After
    public void tearDown() {
        // screen stays null when a test failed before the camera activity was built.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The home was only paused and stopped when the camera opened, so destroying it completes
        // its lifecycle.
        home.destroy();
        // Removes every camera that was added, including the front camera added by the flip test.
        ShadowCamera.clearCameraInfo();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
    }

    /** Runs the main thread's due tasks a while, a bounded number each time: the mode button's pulse never ends. */
    private void run(int rounds) throws InterruptedException {
        // Each round sleeps 20 ms so that worker threads and timed posts can move on; run(20)
        // therefore waits at least 400 ms.
        for (int r = 0; r < rounds; r++) {
            Thread.sleep(20);
            // At most 200 tasks per round, because the pulse reposts itself and waiting for idle
            // would never end; run(20) runs up to 4000 tasks.
            for (int i = 0; i < 200 && !main.isIdle(); i++) {
                main.runOneTask();
            }
        }
    }

    /** Runs rounds of run(1) until done holds, at most the given number. */
    private void runUntil(int rounds, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so nothing runs when it already holds; once
        // the rounds run out the loop just stops, and the caller's assertion reports the failure.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            run(1);
        }
    }

    private void tap(View view) throws InterruptedException {
        ((ViewThrottler2.ThrottlerHolder) screen.get()).getThrottler().unlock();
        view.performClick();
        run(20);
    }

    private static void assertShown(View view) {
        // Converts 48 dp to pixels for the screen's density; at density 2.0 the view needs to be
        // at least 96 px on each side.
        float dp = view.getResources().getDisplayMetrics().density;
        // isShown also requires every ancestor to be visible and attached, so a cell inside a
        // hidden panel fails here.
        assertTrue(view.isShown() && view.getWidth() >= 48 * dp && view.getHeight() >= 48 * dp);
    }

    private Fragment panel() {
        // Whatever fragment is currently in the panel container, or null before one is added.
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
    }

    /** Taps the category strip's tab of the word. */
    private void openCategory(int word) throws InterruptedException {
        RecyclerView tabs = screen.get().findViewById(R.id.categoryRecyclerView);
        // Only the tabs the strip has laid out as children are searched, so a tab scrolled out of
        // view is not found.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = tabs.getChildAt(i).findViewById(R.id.category);
            // The label is matched without regard to case, so a tab that shows the word in a
            // different case still matches.
            if (tab != null && tab.getText().toString().equalsIgnoreCase(screen.get().getString(word))) {
                tap(tabs.getChildAt(i));
                return;
            }
        }
        // Fails with the word it looked for when no laid-out tab shows it.
        throw new AssertionError("no tab " + screen.get().getString(word));
    }

    /** Opens the camera from the home's Makeup Cam button. */
    private CameraActivity openCameraFromHome() {
        // The extras describe an entry from the splash, with both subscription prompts turned off.
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("is_from_splash", true)
                .putExtra("skip_promote_subscription_for_churn_user", false).putExtra("display_promote_subscribe", false);
        home = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        // Runs what the launcher posted during setup, so its fragment and header binding exist
        // before they are clicked.
        main.idle();
        ((LauncherFragment2) home.get().getCurrentFragment()).binding.headerBinding.launcherMakeupCamBtn.performClick();
        main.idle();
        // Robolectric records the started intent without opening anything, so the camera is built
        // from this intent by hand.
        Intent start = shadowOf(home.get()).getNextStartedActivity();
        // Pauses and stops the home as the system does once the camera covers it.
        home.pause().stop();
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        // Gives the camera window focus, as the system does after it resumes.
        screen.windowFocusChanged(true);
        return screen.get();
    }

    @Test
    public void theVideoSwitchShowsItsWordAndInVideoModeTheLipstickPanelShowsItsCells() throws Exception {
        // Opens the camera in its default photo mode.
        CameraActivity camera = openCameraFromHome();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        // No real surface is created under Robolectric, so each registered callback is told by
        // hand that the GL surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(camera.cameraGLSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.cameraGLSurfaceView.getHolder());
        }
        // The camera opens off the main thread; this waits up to 500 rounds of 20 ms, about 10 s,
        // for CameraCtrl to hold it.
        for (int i = 0; i < 500 && ctrl.camera == null; i++) {
            Thread.sleep(20);
            main.idle();
        }

        // The photo/video switch beside the shot button is a button with its word.
        TextView mode = camera.findViewById(R.id.videoRecModeBtn);
        // Draws the window through CameraShotTest's helper under this label before the sizes below
        // are checked.
        CameraShotTest.draw(camera.getWindow().getDecorView(), "video-switch");
        assertShown(mode);
        assertTrue(mode.getText().length() > 0);
        // Tapping the switch moves the controller into video mode and marks the button activated.
        tap(mode);
        assertTrue(ctrl.isVideoMode());
        assertTrue(mode.isActivated());

        // The lipstick opens its video panel; its colour and finish cells stand side by side at a pressable size.
        openCategory(R.string.bottomToolBarTab_MAKEUP);
        // Waits until the feature list exists and has bound the cell at adapter position 2, the
        // one tapped as the lipstick.
        runUntil(500, () -> camera.findViewById(R.id.live_makeup_menu_recycler_view) != null
                && ((RecyclerView) camera.findViewById(R.id.live_makeup_menu_recycler_view)).findViewHolderForAdapterPosition(2) != null);
        RecyclerView features = camera.findViewById(R.id.live_makeup_menu_recycler_view);
        tap(features.findViewHolderForAdapterPosition(2).itemView);
        // Its finishes, after its colours, load on a worker.
        runUntil(500, () -> panel() instanceof CameraLipstickPanel && panel().getView() != null
                && ((RecyclerView) panel().getView().findViewById(R.id.livePanelSubMenuRecyclerView)).getChildCount() > 0);
        // The message shows which panel, if any, is there when it is not the lipstick one.
        assertTrue(String.valueOf(panel()), panel() instanceof CameraLipstickPanel);
        CameraShotTest.draw(camera.getWindow().getDecorView(), "video-lipstick");
        // Both the colour grid and the finish list have to show cells.
        for (int list : new int[] {R.id.liveColorGridView, R.id.livePanelSubMenuRecyclerView}) {
            RecyclerView cells = panel().requireView().findViewById(list);
            assertTrue(cells.getChildCount() > 0);
            for (int i = 0; i < cells.getChildCount(); i++) {
                assertShown(cells.getChildAt(i));
                // Each cell being narrower than its list means more than one fits side by side.
                assertTrue(cells.getChildAt(i).getWidth() < cells.getWidth());
            }
        }
        // The camera is still open after all of this.
        assertFalse(camera.isFinishing());
    }

    @Test
    public void inVideoModeTheFlipAndRecordButtonsShow() throws Exception {
        // The phone has a front camera too, so the camera shows its flip button.
        Camera.CameraInfo front = new Camera.CameraInfo();
        // A second camera, id 1, facing the front; tearDown's clearCameraInfo removes it along
        // with the back one.
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        CameraActivity camera = openCameraFromHome();
        // Lets the camera settle in photo mode before its buttons are read.
        run(20);
        View flip = camera.findViewById(R.id.cameraFacingButton);
        View record = camera.findViewById(R.id.videoRecBtn);
        assertTrue(flip.isShown());
        // In photo mode the record button is hidden.
        assertFalse(record.isShown());

        // The video screen takes its idle layout once the check of the worn effect is back.
        tap(camera.findViewById(R.id.videoRecModeBtn));
        // Waits up to 250 rounds of 20 ms, at least 5 s, for the video layout to show both
        // buttons.
        runUntil(250, () -> flip.isShown() && record.isShown());
        assertTrue(flip.isShown());
        assertTrue(record.isShown());
    }
}
