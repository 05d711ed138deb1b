package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.LegacyCamera;
import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.HighlightContourSettings;
import com.pf.makeupcam.camera.HighlightContourSettings.MakeupItemSetting;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.LiveMakeupMenuFragment;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live camera from the home's camera button, with a drawn face before the device: the built-in looks and each
 * lipstick (red, pink), blush (rose, peach), eyeliner (black, brown), eye colour (blue, green) and brow colour (brown,
 * dark), whose cells show it, and the contour and highlight panels' palette turn their features on in the live setting,
 * a worn look stays worn through a resume, a camera opened again with a look worn lists the looks, the hair panel opens on its first colour, a
 * tapped hair colour dyes the live hair, and "none" turns them off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLiveMakeupTest {

    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private java.io.File dataDirectory;
    private ActivityController<LauncherActivity> home;
    private ActivityController<CameraActivity> screen;
    private CameraActivity camera;
    /** What the main thread's tasks threw and nothing caught: a crash on a phone. */
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        // A returning user on an arm64 phone with a back camera, who has agreed to the camera's consent, granted
        // its permissions and run its benchmark.
        dataDirectory = Environment.getDataDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        // The live setting's look as the app starts it (an earlier test may have applied one).
        LiveSettingCtrl.getCurrent().setLookGuid(new LiveSettingCtrl().getLookGuid());
        RxJavaPlugins.setErrorHandler(error -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                crashes.add(error);
            }
        });
        openCameraFromHome();
    }

    @After
    public void tearDown() {
        // A throw when the screen closes (a panel's unfinished apply ends) is a crash too.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        RxJavaPlugins.setErrorHandler(null);
        ShadowCamera.clearCameraInfo();
        for (BeautyMode mode : BeautyMode.values()) {
            LiveSettingCtrl.getCurrent().deactivate(mode);
        }
        // The worn look too, which a later camera would wear again as it resumes.
        LiveSettingCtrl.getCurrent().setLook(null);
        LiveSettingCtrl.getCurrent().setLookGuid(new LiveSettingCtrl().getLookGuid());
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
    }

    private void openCameraFromHome() throws InterruptedException {
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("is_from_splash", true)
                .putExtra("skip_promote_subscription_for_churn_user", false)
                .putExtra("display_promote_subscribe", false);
        home = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        main.idle();
        openCameraFromTheShownHome();
    }

    private void openCameraFromTheShownHome() throws InterruptedException {
        ((LauncherFragment2) home.get().getCurrentFragment()).binding.headerBinding.launcherMakeupCamBtn.performClick();
        main.idle();
        Intent start = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        screen.windowFocusChanged(true);
        camera = screen.get();
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;
        for (SurfaceHolder.Callback callback : shadowOf(camera.cameraGLSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.cameraGLSurfaceView.getHolder());
        }
        waitFor(() -> ctrl.camera != null);
        assertNotNull(ctrl.camera);
        // The device shows the drawn face.
        Camera device = ((LegacyCamera) ctrl.camera).camera;
        Camera.Size size = device.getParameters().getPreviewSize();
        Bitmap face = Bitmap.createScaledBitmap(PortraitEditorTest.drawPortrait(), size.width, size.height, true);
        byte[] nv21 = CameraUtils.Nv21Converter.fromBitmap(size.width, size.height, face);
        for (int i = 0; i < 3; i++) {
            shadowOf(device).invokePreviewCallback(nv21.clone());
            waitFor(() -> false, 1);
        }
    }

    /** Runs the main thread's due tasks one at a time (the panels animate) until done holds, bounded. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 1000);
    }

    private void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            for (int j = 0; j < 200 && !main.isIdle(); j++) {
                main.runOneTask();
            }
        }
    }

    private Fragment panel() {
        ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
        return camera.getSupportFragmentManager().findFragmentById(panels.getId());
    }

    private void tap(View view) {
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        view.performClick();
    }

    /** Taps the list's cell at the position as a finger does: a quick press and release. */
    private void tapCell(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The release posts the click: it runs now, before a next tap's throttle unlock.
        waitFor(() -> false, 1);
    }

    private static boolean active(BeautyMode mode) {
        return LiveSettingCtrl.getCurrent().isActive(mode);
    }

    /** Taps the strip's tab of the word, once the strip has settled (a tap centres its tab with a smooth scroll). */
    private void tapTab(int word) throws InterruptedException {
        RecyclerView strip = camera.findViewById(R.id.categoryRecyclerView);
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            int at = i;
            waitFor(() -> strip.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !strip.hasPendingAdapterUpdates()
                    && strip.findViewHolderForAdapterPosition(at) != null);
            View tab = strip.findViewHolderForAdapterPosition(i).itemView;
            // The favourites' tab shows its picture; its word is hidden.
            TextView text = tab.findViewById(R.id.category);
            if (text.getVisibility() == View.VISIBLE && text.getText().toString().equalsIgnoreCase(camera.getString(word))) {
                tap(tab);
                return;
            }
        }
        throw new AssertionError("no tab " + camera.getString(word));
    }

    /** Taps the strip's LOOKS: the looks' list, once it shows the built-in looks (Day, then Party). */
    private RecyclerView openLooks() throws InterruptedException {
        tapTab(R.string.bottomToolBarTab_LOOKS);
        waitFor(() -> panel() instanceof CameraLookPanel);
        CameraLookPanel panel = (CameraLookPanel) panel();
        // The list shows the built-in looks once its categories are set up and its page has loaded again.
        RecyclerView categories = panel.getView().findViewById(R.id.pelneVelRecyclerView);
        waitFor(() -> categories.getAdapter() != null);
        assertNotNull(categories.getAdapter());
        waitFor(() -> panel.adapter != null && panel.adapter.pagingUtils != null && panel.adapter.pagingUtils.loadingPages.isEmpty()
                && panel.adapter.pagingUtils.loadedPages.contains(0) && "look_party".equals(panel.adapter.getItem(1).itemId));
        assertEquals("look_day", panel.adapter.getItem(0).itemId);
        return panel.getView().findViewById(R.id.cameraLookGridArea);
    }

    @Test
    public void aResumeWithPartyWornThrowsNothingAndPartyStaysWorn() throws Exception {
        tapCell(openLooks(), 1);
        waitFor(() -> "look_party".equals(LiveSettingCtrl.getCurrent().getAlignMode().getGuid()) && active(BeautyMode.EYE_SHADOW));
        assertEquals("look_party", LiveSettingCtrl.getCurrent().getAlignMode().getGuid());
        // The resume wears the look again on the camera's makeup thread: what that thread throws is a crash too.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(error -> {
            if (Looper.myLooper() == Looper.getMainLooper() || "MakeupCam".equals(Thread.currentThread().getName())) {
                thrown.add(error);
            }
        });
        // A permission dialog over the camera, or leaving the app and coming back, pauses and resumes it.
        screen.pause().resume();
        ExecutorService makeupThread = ((CameraCtrl) camera.cameraController).getMakeupCtrl().getExecutor();
        for (int i = 0; i < 2; i++) {
            // The resume's work, then the look's apply that it queues, run before this mark.
            Future<?> mark = makeupThread.submit(() -> { });
            waitFor(mark::isDone, 500);
            assertTrue(mark.isDone());
        }
        waitFor(() -> false, 5);
        assertTrue(String.valueOf(thrown), thrown.isEmpty());
        assertEquals("look_party", LiveSettingCtrl.getCurrent().getLookGuid());
        assertEquals("look_party", LiveSettingCtrl.getCurrent().getAlignMode().getGuid());
        assertTrue(active(BeautyMode.LIP_STICK) && active(BeautyMode.EYE_SHADOW) && active(BeautyMode.EYE_LASHES));
    }

    @Test
    public void theCameraOpenedAgainWithPartyWornListsTheLooksAndATapOnDayWearsDay() throws Exception {
        tapCell(openLooks(), 1);
        waitFor(() -> "look_party".equals(LiveSettingCtrl.getCurrent().getAlignMode().getGuid()));
        assertEquals("look_party", LiveSettingCtrl.getCurrent().getLookGuid());
        // The camera closes; the home shows again and its camera button opens a new camera, Party still worn.
        screen.pause().stop().destroy();
        home.restart().start().resume();
        main.idle();
        openCameraFromTheShownHome();
        tapCell(openLooks(), 0);
        waitFor(() -> "look_day".equals(LiveSettingCtrl.getCurrent().getAlignMode().getGuid()) && active(BeautyMode.BLUSH));
        assertEquals("look_day", LiveSettingCtrl.getCurrent().getLookGuid());
        assertTrue(active(BeautyMode.BLUSH));
    }

    @Test
    public void theLooksListTakenThroughAnotherTabAndBackInPhotoAndVideoModeShowsTheLooksAndWearsTheTappedOne() throws Exception {
        tapCell(openLooks(), 1);
        waitFor(() -> "look_party".equals(LiveSettingCtrl.getCurrent().getAlignMode().getGuid()) && active(BeautyMode.EYE_SHADOW));
        int[] tabs = {R.string.bottomToolBarTab_MAKEUP, R.string.bottomToolBarTab_EFFECTS, R.string.bottomToolBarTab_HAIR, R.string.bottomToolBarTab_MAKEUP};
        for (int i = 0; i < tabs.length; i++) {
            if (i == 3) {
                // Video takes the microphone too, which the user grants.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraAndAudioPermissions().toArray(new String[0]));
                tap(camera.findViewById(R.id.videoRecModeBtn));
                waitFor(() -> ((CameraCtrl) camera.cameraController).isVideoMode());
                assertTrue(((CameraCtrl) camera.cameraController).isVideoMode());
            }
            // Another tab's panel takes the looks panel's place; LOOKS brings the same panel back.
            tapTab(tabs[i]);
            waitFor(() -> panel() != null && !(panel() instanceof CameraLookPanel));
            RecyclerView looks = openLooks();
            for (int position = 0; position < 2; position++) {
                looks.scrollToPosition(position);
                int at = position;
                waitFor(() -> looks.findViewHolderForAdapterPosition(at) != null);
                TextView name = looks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effectThumbName);
                assertEquals(position == 0 ? "Day" : "Party", name.getText().toString());
            }
            // Day: its lipstick, blush and liner; Party's shadow and lashes are off. Then Party again.
            tapCell(looks, 0);
            waitFor(() -> "look_day".equals(LiveSettingCtrl.getCurrent().getLookGuid()) && active(BeautyMode.BLUSH) && !active(BeautyMode.EYE_SHADOW));
            assertTrue(active(BeautyMode.LIP_STICK) && active(BeautyMode.BLUSH) && active(BeautyMode.EYE_LINES));
            assertFalse(active(BeautyMode.EYE_SHADOW) || active(BeautyMode.EYE_LASHES));
            tapCell(looks, 1);
            waitFor(() -> "look_party".equals(LiveSettingCtrl.getCurrent().getLookGuid()) && active(BeautyMode.EYE_SHADOW) && !active(BeautyMode.BLUSH));
            assertTrue(active(BeautyMode.LIP_STICK) && active(BeautyMode.EYE_SHADOW) && active(BeautyMode.EYE_LASHES));
        }
    }

    @Test
    public void dayAndPartyApplyTheirMakeupLive() throws Exception {
        RecyclerView looks = openLooks();
        // Day: pink lips, rose blush, brown liner.
        tapCell(looks, 0);
        waitFor(() -> "look_day".equals(LiveSettingCtrl.getCurrent().getAlignMode().getGuid()) && !((CameraCtrl) camera.cameraController).isApplyingEffect());
        assertTrue(active(BeautyMode.LIP_STICK) && active(BeautyMode.BLUSH) && active(BeautyMode.EYE_LINES));
        // Party: red lips, plum eye shadow, long lashes; Day's blush is gone.
        tapCell(looks, 1);
        waitFor(() -> "look_party".equals(LiveSettingCtrl.getCurrent().getLookGuid()) && !active(BeautyMode.BLUSH));
        assertEquals("look_party", LiveSettingCtrl.getCurrent().getLookGuid());
        assertTrue(active(BeautyMode.LIP_STICK) && active(BeautyMode.EYE_SHADOW) && active(BeautyMode.EYE_LASHES));
        assertFalse(active(BeautyMode.BLUSH));
    }

    @Test
    public void redAndPinkLipstickCellsShowTheirColourPaintTheLiveLipsAndNoneWipesThem() throws Exception {
        // "None", then both palettes of the built-in lip_full: red and pink.
        wearEachColour(2, BeautyMode.LIP_STICK, new String[] {"lip_red", "lip_pink"}, new int[] {0xFFC0303C, 0xFFE0708C});
    }

    @Test
    public void roseAndPeachBlushCellsShowTheirColourAndPutTheBlushOn() throws Exception {
        wearEachColour(1, BeautyMode.BLUSH, new String[] {"blush_rose", "blush_peach"}, new int[] {0xFFE08080, 0xFFF0A080});
    }

    @Test
    public void blackAndBrownEyelinerCellsLineTheLiveEyesAndNoneWipesThem() throws Exception {
        wearEachColour(3, BeautyMode.EYE_LINES, new String[] {"liner_black", "liner_brown"}, new int[] {0xFF202020, 0xFF5A3A20});
    }

    @Test
    public void blueAndGreenEyeColourCellsTintTheLiveEyesAndNoneWipesThem() throws Exception {
        wearEachColour(7, BeautyMode.EYE_CONTACT, new String[] {"lens_blue", "lens_green"}, new int[] {0xFF3A6AB0, 0xFF4A8A5A});
    }

    /**
     * Opens the makeup menu's feature at the position: its colour cells after "none" show the palettes' colours, the
     * none cell stays grey, a tap on each cell wears its palette live and a tap on none takes the feature off.
     */
    private void wearEachColour(int feature, BeautyMode mode, String[] palettes, int[] colours) throws Exception {
        RecyclerView cells = openFeature(feature);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == palettes.length + 1);
        assertEquals(palettes.length + 1, cells.getAdapter().getItemCount());
        int none = cellColour(cells, 0);
        assertTrue(Integer.toHexString(none), Color.red(none) == Color.green(none) && Color.green(none) == Color.blue(none));
        for (int i = 0; i < palettes.length; i++) {
            assertEquals(Integer.toHexString(colours[i]), Integer.toHexString(cellColour(cells, i + 1)));
            String palette = palettes[i];
            tapCell(cells, i + 1);
            waitFor(() -> active(mode) && palette.equals(LiveSettingCtrl.getCurrent().getFileFor(mode)));
            assertTrue(active(mode));
            assertEquals(palette, LiveSettingCtrl.getCurrent().getFileFor(mode));
        }
        tapCell(cells, 0);
        waitFor(() -> !active(mode));
        assertFalse(active(mode));
    }

    @Test
    public void theWornBlushCellIsFramedAndTheOtherCellIsNot() throws Exception {
        RecyclerView cells = openFeature(1);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == 3);
        tapCell(cells, 1);
        waitFor(() -> "blush_rose".equals(LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.BLUSH)));
        // Rose, worn, has a dark frame round its colour; peach shows its colour to its edge.
        assertEquals("ff222222", Integer.toHexString(cellEdgeColour(cells, 1)));
        assertEquals("ffe08080", Integer.toHexString(cellColour(cells, 1)));
        assertEquals("fff0a080", Integer.toHexString(cellEdgeColour(cells, 2)));
    }

    @Test
    public void theWornEyeShadowContourAndHighlightCellsAreFramedAndNoOtherCellIs() throws Exception {
        // Eye shadow: none, then each palette's title (no room) and its colour row, bronze then plum; plum is worn.
        RecyclerView shadows = openFeature(5);
        waitFor(() -> shadows.getAdapter() != null && shadows.getAdapter().getItemCount() == 5);
        tapCell(shadows, 4);
        waitFor(() -> "shadow_plum".equals(LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.EYE_SHADOW)));
        assertEquals("shadow_plum", LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.EYE_SHADOW));
        assertEquals(Arrays.asList(4), framedCells(shadows));
        // Contour, then highlight: none, the palette's title and Sculpt's colour row, worn.
        for (int feature : new int[] {8, 9}) {
            Function<HighlightContourSettings, MakeupItemSetting> part = feature == 8 ? HighlightContourSettings::getContour : HighlightContourSettings::getHighlight;
            tap(panel().getView().findViewById(R.id.liveCamCloseBtnContainer));
            RecyclerView cells = openFeature(feature);
            waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == 3);
            tapCell(cells, 2);
            waitFor(() -> "contour_sculpt".equals(wornSculpt(part)));
            assertEquals("contour_sculpt", wornSculpt(part));
            assertEquals(Arrays.asList(2), framedCells(cells));
        }
    }

    /** The positions of the list's cells that take room and show the dark frame at their left edge. */
    private List<Integer> framedCells(RecyclerView cells) throws InterruptedException {
        List<Integer> framed = new ArrayList<>();
        for (int i = 0; i < cells.getAdapter().getItemCount(); i++) {
            cells.scrollToPosition(i);
            int position = i;
            waitFor(() -> cells.findViewHolderForAdapterPosition(position) != null);
            if (cells.findViewHolderForAdapterPosition(i).itemView.getWidth() > 0 && cellEdgeColour(cells, i) == 0xFF222222) {
                framed.add(i);
            }
        }
        return framed;
    }

    @Test
    public void theEyeShadowContourAndHighlightListsLayOutNoSeeThroughCell() throws Exception {
        for (int feature : new int[] {5, 8, 9}) {
            RecyclerView cells = openFeature(feature);
            waitFor(() -> cells.getAdapter() != null && cells.getChildCount() > 2);
            assertTrue(cells.getChildCount() > 2);
            // Every cell that takes room on the screen draws something: the palettes' colours follow "none" with no gap.
            for (int i = 0; i < cells.getChildCount(); i++) {
                View cell = cells.getChildAt(i);
                Bitmap drawn = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()), Bitmap.Config.ARGB_8888);
                cell.draw(new Canvas(drawn));
                boolean shows = false;
                for (int x = 0; x < drawn.getWidth() && !shows; x++) {
                    for (int y = 0; y < drawn.getHeight() && !shows; y++) {
                        shows = Color.alpha(drawn.getPixel(x, y)) != 0;
                    }
                }
                assertTrue("feature " + feature + " cell " + i, cell.getWidth() == 0 || shows);
            }
            // The panel's close leads back to the makeup menu, where the next feature opens.
            tap(panel().getView().findViewById(R.id.liveCamCloseBtnContainer));
            waitFor(() -> panel() instanceof LiveMakeupMenuFragment);
            assertTrue(panel() instanceof LiveMakeupMenuFragment);
        }
    }

    /** The colour at the left edge of the list's cell, half way down, as the screen draws it. */
    private int cellEdgeColour(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        return drawn.getPixel(0, cell.getHeight() / 2);
    }

    /** Taps the MAKEUP tab unless its menu shows, then the menu's feature at the position: the colour cells of the panel it opens. */
    private RecyclerView openFeature(int feature) throws InterruptedException {
        if (!(panel() instanceof LiveMakeupMenuFragment)) {
            tap(camera.findViewById(R.id.liveCameraMenuBottomTabMakeup));
        }
        waitFor(() -> panel() instanceof LiveMakeupMenuFragment);
        RecyclerView features = panel().getView().findViewById(R.id.live_makeup_menu_recycler_view);
        features.scrollToPosition(feature);
        waitFor(() -> features.findViewHolderForAdapterPosition(feature) != null);
        tap(features.findViewHolderForAdapterPosition(feature).itemView);
        waitFor(() -> panel() != null && !(panel() instanceof LiveMakeupMenuFragment));
        return panel().getView().findViewById(R.id.liveColorGridView);
    }

    @Test
    public void brownAndDarkBrowCellsShowTheirColourPutTheBrowsOnAndNoneTakesThemOff() throws Exception {
        wearEachColour(6, BeautyMode.EYE_BROW, new String[] {"brow_brown", "brow_dark"}, new int[] {0xFF5A3A20, 0xFF2A1A10});
    }

    @Test
    public void theContourPanelsColourPutsTheContourOnAndNoneTakesItOff() throws Exception {
        wearTheSculptPalette(8, HighlightContourSettings::getContour);
    }

    @Test
    public void theHighlightPanelsColourPutsTheHighlightOnAndNoneTakesItOff() throws Exception {
        wearTheSculptPalette(9, HighlightContourSettings::getHighlight);
    }

    /**
     * Opens the menu's contour or highlight: after "none" and the built-in palette's cell comes its colour cell,
     * whose tap wears the palette live as the panel's part of the face contour; a tap on none takes it off.
     */
    private void wearTheSculptPalette(int feature, Function<HighlightContourSettings, MakeupItemSetting> part) throws Exception {
        RecyclerView cells = openFeature(feature);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == 3);
        tapCell(cells, 2);
        Supplier<String> worn = () -> wornSculpt(part);
        waitFor(() -> active(BeautyMode.FACE_CONTOUR) && "contour_sculpt".equals(worn.get()));
        assertTrue(active(BeautyMode.FACE_CONTOUR));
        assertEquals("contour_sculpt", worn.get());
        tapCell(cells, 0);
        waitFor(() -> !active(BeautyMode.FACE_CONTOUR));
        assertFalse(active(BeautyMode.FACE_CONTOUR));
    }

    /** The palette worn as the part (contour or highlight) of the live face contour, or null. */
    private static String wornSculpt(Function<HighlightContourSettings, MakeupItemSetting> part) {
        HighlightContourSettings face = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.FACE_CONTOUR);
        return face == null || part.apply(face) == null ? null : part.apply(face).getItemKey();
    }

    /** The colour at the middle of the list's cell as the screen draws it. */
    private int cellColour(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        return drawn.getPixel(cell.getWidth() / 2, cell.getHeight() / 2);
    }

    @Test
    public void theHairPanelOpensOnRedNoneWashesItOutAndATappedColourDyesTheLiveHair() throws Exception {
        tap(camera.findViewById(R.id.liveCameraMenuBottomTabHair));
        waitFor(() -> panel() != null && panel().getView() != null && panel().getView().findViewById(R.id.liveColorGridView) != null);
        RecyclerView colours = panel().getView().findViewById(R.id.liveColorGridView);
        // "None", then the built-in red and brown; the panel opens on its first colour, red.
        waitFor(() -> colours.getAdapter().getItemCount() == 3 && active(BeautyMode.HAIR_DYE));
        assertTrue(active(BeautyMode.HAIR_DYE));
        assertEquals("dye_red", LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.HAIR_DYE));
        tapCell(colours, 0);
        waitFor(() -> !active(BeautyMode.HAIR_DYE));
        assertFalse(active(BeautyMode.HAIR_DYE));
        tapCell(colours, 2);
        waitFor(() -> "dye_brown".equals(LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.HAIR_DYE)) && active(BeautyMode.HAIR_DYE));
        assertTrue(active(BeautyMode.HAIR_DYE));
        assertEquals("dye_brown", LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.HAIR_DYE));
        tapCell(colours, 1);
        waitFor(() -> "dye_red".equals(LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.HAIR_DYE)));
        assertEquals("dye_red", LiveSettingCtrl.getCurrent().getFileFor(BeautyMode.HAIR_DYE));
    }
}
