/*
 * Exercises CameraActivity under Robolectric from each way in: CameraLauncher from a plain
 * activity, a ymk action link through ActionUrlHelper, and IntentLauncher with a SkuType extra.
 * open() builds and resumes the screen from the intent the launch recorded and drains the main
 * looper. showScreen then gives it focus and polls until a condition holds, and fragmentIn reads
 * what the panel container shows. Some tests add Live.* catalogue rows to the app's shared
 * database and delete them in a finally block. Others grant consent and permissions to reach the
 * device, the shutter or the GPU benchmark. tearDown destroys the screen and resets camera info,
 * benchmark state and consent, which are process-wide and would otherwise leak into the next test.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import app.multilayer.IntentLauncher;
import app.preferences.AppSettings;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.LiveMakeupMenuFragment;
import com.torletro.youcammakeup.camera.panel.LiveBlushPanel;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.ActionUrlHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** The live camera screen, started as the home starts it (CameraLauncher.startCameraActivity) or as a link does. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * Set by open() and read by showScreen and tearDown; it stays null if a test fails before
     * opening the screen.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // An arm64 phone with a back camera and a mounted shared storage.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera id 0 with a default CameraInfo, whose facing is 0, the back-facing value.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Closes the screen in lifecycle order so the camera and its background work stop
            // before the next test.
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        // Clears the benchmark flag and the four stored benchmark values that a benchmark run or
        // openWithDevice may have set, so the next test's first camera start asks for the
        // benchmark again.
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        AppSettings.PREFS.edit().remove("GPU_BENCHMARK_GPU_FPS").remove("GPU_BENCHMARK_FPS")
                .remove("GPU_BENCHMARK_RESOLUTION_WIDTH").remove("GPU_BENCHMARK_RESOLUTION_HEIGHT").commit();
        // Removes the consent answer that some tests store, returning the next test to a user who
        // has not agreed.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    private CameraActivity open(Intent start) {
        // A null intent means the launch started nothing, and failing here is clearer than the
        // error buildActivity would give.
        assertNotNull(start);
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        // Drains the main looper so work the screen posted while starting has run before the test
        // inspects its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    @Test
    public void theCameraScreenOpensAndOnceShownATapOnTheLooksTabShowsTheLooksPanel() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
        // The screen stays open: nothing during creation made it finish.
        assertFalse(camera.isFinishing());
        RecyclerView strip = camera.findViewById(R.id.categoryRecyclerView);
        // More than one child means the category row was filled and laid out, not just inflated.
        assertTrue(strip.getChildCount() > 1);
        // The gallery and shot buttons take their taps.
        assertTrue(camera.findViewById(R.id.cameraPhotoPickerButton).hasOnClickListeners());
        assertTrue(camera.findViewById(R.id.cameraShotButton).hasOnClickListeners());

        ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
        // A done of false makes showScreen run all 50 rounds, about a second, so the deferred
        // launch handling ends before the tab is tapped.
        showScreen(() -> false);
        camera.findViewById(R.id.liveCameraMenuBottomTabLooks).performClick();
        // Runs the fragment transaction the tap posted, so the container shows the looks panel
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment looks = fragmentIn(camera, panels);
        assertTrue(String.valueOf(looks), looks instanceof CameraLookPanel);
        // The looks grid area shows the panel's own layout was inflated, not just that the
        // fragment was added.
        assertNotNull(looks.getView().findViewById(R.id.cameraLookGridArea));
    }

    @Test
    public void aMakeupLinkOpensTheMakeupTab() {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        // Only the link's Uri drives the category; the test has no SkuType extra and no window
        // focus.
        ActionUrlHelper.openEnterMakeupCam(home, Uri.parse("ymk://action_makeupcam?category=makeup"));
        CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
        ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
        // Unlike the SkuType launch below, the makeup menu is in place straight after open, before
        // the screen gets focus.
        assertTrue(fragmentIn(camera, panels) instanceof LiveMakeupMenuFragment);
    }

    @Test
    public void aLinkNamingAMakeupTypeOpensItsPanelOnceTheScreenIsShown() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        // The SkuType extra names a makeup type; IntentLauncher carries it into the camera's start
        // intent.
        IntentLauncher.startCamera(home, new Intent().putExtra("SkuType", "blush"));
        CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
        ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
        // Before the screen has the window's focus the launch is not handled yet, so the container
        // is still empty.
        assertNull(fragmentIn(camera, panels));

        // The launch is handled once the screen is resumed and has the window's focus, as on a device.
        showScreen(() -> fragmentIn(camera, panels) != null);
        Fragment blush = fragmentIn(camera, panels);
        assertTrue(String.valueOf(blush), blush instanceof LiveBlushPanel);
        // The colour grid comes from the blush panel's own layout.
        assertNotNull(blush.getView().findViewById(R.id.liveColorGridView));
    }

    @Test
    public void aMakeupPanelListsTheCataloguesColoursAndPatternsWhenItOpens() throws InterruptedException {
        // The app's shared database: rows added here are visible to the panel and to any later
        // test until they are deleted.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Inserted before the launch so the panel finds the pattern when it first loads its lists.
        insertBlushCatalogue(db);
        try {
            Activity home = Robolectric.buildActivity(Activity.class).create().get();
            IntentLauncher.startCamera(home, new Intent().putExtra("SkuType", "blush"));
            CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
            ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
            showScreen(() -> fragmentIn(camera, panels) != null);
            View blush = fragmentIn(camera, panels).getView();
            RecyclerView colours = blush.findViewById(R.id.liveColorGridView);
            RecyclerView patterns = blush.findViewById(R.id.livePanelSubMenuRecyclerView);
            // The pattern list fills after the panel is shown, so it needs a wait of its own once
            // the fragment is there.
            showScreen(() -> patterns.getAdapter() != null && patterns.getChildCount() > 0);
            // "None", the palette and the built-in pattern's two; the two patterns' cells stand side by side.
            assertEquals(4, colours.getAdapter().getItemCount());
            // Child count is what is laid out, so this checks two cells fit on screen together,
            // not just that the adapter holds two.
            assertEquals(2, patterns.getChildCount());
        } finally {
            // Runs even on failure so the extra pattern does not show up in other tests'
            // catalogues.
            deleteBlushCatalogue(db);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheBlushColourPutsTheBlushOnTheLiveMakeupAndTheNoneRowTakesItOff() throws InterruptedException {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        insertBlushCatalogue(db);
        // The pattern's left and right cheek masks (any image).
        db.execSQL("INSERT INTO Live.MaskInfo (PatternId, MaskOrder, MaskPath, ExtraData) VALUES ('blush1', '1', 'assets://daily_aims_tutorial/tutorial_2.jpg', '{\"position\":\"left\"}'), ('blush1', '2', 'assets://daily_aims_tutorial/tutorial_2.jpg', '{\"position\":\"right\"}')");
        // The live makeup settings object captured once, so the test can poll it and clear blush
        // from it in the finally block.
        LiveSettingCtrl live = LiveSettingCtrl.getCurrent();
        try {
            Activity home = Robolectric.buildActivity(Activity.class).create().get();
            IntentLauncher.startCamera(home, new Intent().putExtra("SkuType", "blush"));
            CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
            ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
            showScreen(() -> fragmentIn(camera, panels) != null);
            RecyclerView colours = fragmentIn(camera, panels).getView().findViewById(R.id.liveColorGridView);
            showScreen(() -> colours.getChildCount() > 0);
            // The list shows one cell at a time here; the tap waits out the screen's click throttle.
            colours.scrollToPosition(1);
            // Advances the paused looper's clock by 400 ms and runs the tasks due by then, which
            // binds the scrolled cell and lets the throttle lapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            colours.findViewHolderForAdapterPosition(1).itemView.performClick();
            // One main-thread task at a time (up to ten seconds on a busy machine): idle() can loop on an
            // animation that runs after the tap.
            for (int i = 0; i < 1000 && !live.isActive(BeautyMode.BLUSH); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Asserted after the loop because the loop stops silently at its bound.
            assertTrue(live.isActive(BeautyMode.BLUSH));
            // The throttle is ended at once: idling the clock past it (or idling at all after the None
            // tap) loops on the panel's animation, so the test waits for the camera view's thread.
            colours.scrollToPosition(0);
            // One task per round, up to 200, until the None row at position 0 has a bound cell.
            for (int i = 0; i < 200 && colours.findViewHolderForAdapterPosition(0) == null; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
            colours.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Only sleeps, without running main-thread tasks: up to 50 rounds of 20 ms, about a
            // second, waiting on the camera view's thread.
            for (int i = 0; i < 50 && live.isActive(BeautyMode.BLUSH); i++) {
                Thread.sleep(20);
            }
            assertFalse(live.isActive(BeautyMode.BLUSH));
        } finally {
            // Undone in reverse: blush turned off, the cached mask dropped, the mask rows deleted,
            // then the catalogue rows.
            live.deactivate(BeautyMode.BLUSH);
            live.masksByName.remove("blush1");
            db.execSQL("DELETE FROM Live.MaskInfo WHERE PatternId='blush1'");
            deleteBlushCatalogue(db);
        }
    }

    @Test
    public void aResumedCameraOpensTheDeviceOnceItsPreviewSurfaceIsCreated() throws InterruptedException {
        CameraCtrl ctrl = openWithDevice();
        // openWithDevice waits only a bounded time, so a device that never opens shows up here as
        // a null camera.
        assertNotNull(ctrl.camera);
    }

    @Test
    public void aTapOnTheShotButtonAsksTheOpenDeviceForAPicture() throws InterruptedException {
        CameraCtrl ctrl = openWithDevice();
        screen.get().findViewById(R.id.cameraShotButton).performClick();
        // cameraPaused being true after the tap shows the controller went on to take the picture
        // from the open device.
        assertTrue(ctrl.cameraPaused);
    }

    @Test
    public void aTapOnTheGalleryButtonOpensThePhotoPickerWithTheCameraAsItsWayBack() {
        StatusManager status = StatusManager.getSharedInstance();
        // These shared status and analytics values may be changed by the gallery path; they are
        // saved here and restored in the finally block so later tests start from the same values.
        long album = status.getActiveId();
        long image = status.getImageId();
        YMKLiveCamEvent.Source liveSource = YMKLiveCamEvent.source;
        YMKResultPageEvent.Source resultSource = YMKResultPageEvent.getSource();
        try {
            Activity home = Robolectric.buildActivity(Activity.class).create().get();
            CameraLauncher.startCameraActivity(home);
            CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
            camera.findViewById(R.id.cameraPhotoPickerButton).performClick();
            Intent picker = shadowOf(camera).getNextStartedActivity();
            // The picker start is only recorded by the shadow, so the test reads its intent
            // instead of running the picker.
            assertEquals(LibraryPickerActivity.class.getName(), picker.getComponent().getClassName());
            // The extra's key is the text of the BACK_TARGET_INTENT string resource; its value is
            // the intent the picker uses to return.
            Intent back = picker.getParcelableExtra(camera.getString(R.string.BACK_TARGET_INTENT));
            // The way back names the camera screen, so leaving the picker returns to the camera.
            assertEquals(CameraActivity.class.getName(), back.getComponent().getClassName());
        } finally {
            status.setActiveSession(album);
            status.setImageIdWithOwner(image, null);
            YMKLiveCamEvent.setSource(liveSource);
            YMKResultPageEvent.setSource(resultSource);
            CrossPromote.setLibraryPickerSource(null);
        }
    }

    @Test
    public void closingTheShareDialogTurnsTheShotButtonOnAgain() {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
        View shot = camera.findViewById(R.id.cameraShotButton);
        // Disabled by hand, as if a shot were in progress, so the listener's effect can be seen.
        shot.setEnabled(false);
        ((CameraCtrl) camera.cameraController).dismissListener.onDismiss(null);
        // The dismiss listener, called with no dialog, turns the shot button back on.
        assertTrue(shot.isEnabled());
    }

    @Test
    public void theFirstCameraStartRunsTheGpuBenchmarkWhichStoresItsResultAndReturnsToTheCamera() throws InterruptedException {
        // The camera has asked for the benchmark; started holds its intent and request code.
        ShadowActivity.IntentForResult started = startedBenchmark();
        // The run measures for 2.5 seconds off the main thread, then stores its rate and finishes.
        ActivityController<GpuBenchmarkActivity> benchmark = Robolectric.buildActivity(GpuBenchmarkActivity.class, started.intent).setup();
        // Up to 100 rounds of 50 ms, about five seconds, which covers the 2.5-second measuring run
        // plus the time to store the result.
        for (int i = 0; i < 100 && !benchmark.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(benchmark.get().isFinishing());
        // RESULT_OK together with the stored flag is what the camera reads as a finished
        // benchmark.
        assertEquals(Activity.RESULT_OK, shadowOf(benchmark.get()).getResultCode());
        assertTrue(BenchmarkSettings.hasRunGpuBenchmark());
        // Closes the benchmark screen before the result is handed back, as when a finished
        // activity goes away on a device.
        benchmark.pause().stop().destroy();
        // Feeds the benchmark's result to the camera as the system would, keyed by the same
        // intent.
        shadowOf(screen.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful benchmark the camera stays open.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void leavingTheGpuBenchmarkBeforeItsEndClosesTheCamera() throws InterruptedException {
        ShadowActivity.IntentForResult started = startedBenchmark();
        ActivityController<GpuBenchmarkActivity> benchmark = Robolectric.buildActivity(GpuBenchmarkActivity.class, started.intent).setup();
        // Back pressed before the run ends cancels it, so the benchmark never stores a rate.
        benchmark.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(benchmark.get()).getResultCode());
        benchmark.pause().stop().destroy();
        shadowOf(screen.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled benchmark makes the camera finish instead of going on without a measured
        // rate.
        assertTrue(screen.get().isFinishing());
    }

    /** The camera's first start from the home, with consent and permissions given, asks for the benchmark. */
    private ShadowActivity.IntentForResult startedBenchmark() {
        // Consent and camera permissions are given, but the benchmark flag stays unset, so this
        // start goes to the benchmark.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        // The camera starts the benchmark for a result, so the intent is read from the for-result
        // queue rather than the plain one.
        ShadowActivity.IntentForResult started = shadowOf(open(shadowOf(home).getNextStartedActivity())).getNextStartedActivityForResult();
        assertEquals(GpuBenchmarkActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code the camera uses for the benchmark; the test checks it matches the one
        // the camera starts with.
        assertEquals(999, started.requestCode);
        return started;
    }

    /**
     * A camera started from the home after the user has agreed to the camera's consent, granted its permissions and
     * run its benchmark: resumed, it opens the device once its preview surface is created, as on a device.
     */
    private CameraCtrl openWithDevice() throws InterruptedException {
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        // Marks the benchmark as already run, so this start goes to the preview instead of asking
        // for a benchmark.
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        CameraActivity camera = open(shadowOf(home).getNextStartedActivity());
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        // The shadow surface view does not create its surface itself, so each registered callback
        // is told of creation by hand; the device opens from there.
        for (SurfaceHolder.Callback callback : shadowOf(camera.cameraGLSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.cameraGLSurfaceView.getHolder());
        }
        // The device opens off the main thread: up to 100 rounds of 20 ms, about two seconds,
        // until the controller holds it.
        for (int i = 0; i < 100 && ctrl.camera == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain so work posted after the device opened has also run.
        shadowOf(Looper.getMainLooper()).idle();
        return ctrl;
    }

    /**
     * The screen gets the window's focus, as on a device; its launch is handled then, after an account look-up
     * off the main thread (up to a second, until done holds).
     */
    private void showScreen(BooleanSupplier done) throws InterruptedException {
        // Focus is what lets the screen handle its launch, as a device gives it after resume.
        screen.windowFocusChanged(true);
        // Up to 50 rounds of 20 ms, about one second; it returns quietly when the time runs out
        // and leaves the check to the caller.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A blush pattern with one palette of one colour, as the catalogue lists them. */
    private static void insertBlushCatalogue(SQLiteDatabase db) {
        // Pattern blush1 of type blush, the palette linked to it, the palette pointing to colour
        // set blushcs1, then the single colour in that set; together they give one pattern and one
        // colour.
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, ThumbPath, Source, SupportMode, ExtraData) VALUES ('blush1', 'blush', '{\"def\":\"Soft\"}', '/blush1.png', 'DEFAULT', 'BOTH', '{}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('blush1', 'blushpal1', '', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('blushpal1', 'blushcs1', '1', '{\"def\":\"Rose\"}', 'DEFAULT', 'blush')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('blushcs1', 'blush', 'ffe08080', '60', 'DEFAULT')");
    }

    private static void deleteBlushCatalogue(SQLiteDatabase db) {
        // Deletes by the same keys the insert used, one table at a time, so the catalogue is left
        // as it was.
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='blush1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='blush1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='blushpal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='blushcs1'");
    }

    private static Fragment fragmentIn(CameraActivity camera, ViewGroup container) {
        // Gives null while the container shows no fragment, which the tests use to tell a launch
        // not yet handled.
        return camera.getSupportFragmentManager().findFragmentById(container.getId());
    }
}
