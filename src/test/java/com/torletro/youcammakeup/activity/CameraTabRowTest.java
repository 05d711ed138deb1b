/*
 * Opens the camera screen the way a user does, from the launcher's camera button, then checks that
 * each tab in the category row and the cells and buttons of the hair and eye shadow panels are
 * shown at a pressable size. setUp fakes the device, storage, camera, consent and benchmark state,
 * and tearDown puts back each static and preference it changed. The panels' animations keep
 * posting main-thread tasks, so the helpers run the paused looper in capped batches instead of
 * idling it. Every assertion reads the fragment currently in the panel container, so each step
 * first waits for that fragment's lists to lay out.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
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
import com.torletro.youcammakeup.camera.LiveMakeupMenuFragment;
import com.torletro.youcammakeup.camera.panel.CameraEyeShadowPanel;
import com.torletro.youcammakeup.camera.panel.CameraHairCategoryPanel;

import java.io.File;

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
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/** The live camera's tab row, opened from the home's camera button, the hair tab's panel and the eye shadow panel with their cells and buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabRowTest {
    /**
     * The cast exposes runOneTask and isIdle, which the capped loops in run need; tasks posted to
     * the main thread run only when the test drives this looper.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    /**
     * Saved here so tearDown can put the real directory back into Environment's static field.
     */
    private File dataDirectory;
    private ActivityController<LauncherActivity> home;
    /**
     * Stays null until the test builds the camera; tearDown checks that before closing it.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // A returning user on an arm64 phone of 8 GB with a back camera, who agreed to the consent and granted the camera.
        dataDirectory = Environment.getDataDirectory();
        // Points Environment's data directory at the parent of the app's files directory, so paths
        // built from it fall inside the app's own test storage.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        // The cache holds kilobytes, so 8 * 1024 * 1024 KB is 8 GB; tearDown sets it back to null.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One camera at index 0; a fresh CameraInfo has facing 0, which is CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppSettings.setHadShownOpeningTutorial(true);
        // Ties the shown tutorial to this exact version name, as for a returning user on the
        // current release.
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        // commit writes synchronously, so the consent flag is stored before any activity starts.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        // toArray turns CameraCtrl's camera-and-audio permission list into the array
        // grantPermissions takes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraAndAudioPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The test only paused and stopped the home, so its lifecycle is finished here.
        home.destroy();
        // Camera info, settings and preferences outlive the activities, so each value setUp
        // changed is reset here.
        ShadowCamera.clearCameraInfo();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
    }

    /** Runs the main thread's due tasks a while, a bounded number each time: the panels' animations never end. */
    private void run(int rounds) throws InterruptedException {
        // Each round sleeps 20 ms, then runs at most 200 due tasks; the cap keeps a task that
        // keeps rescheduling itself from holding the loop. run(20) sleeps about 400 ms and runs at
        // most 4000 tasks.
        for (int r = 0; r < rounds; r++) {
            Thread.sleep(20);
            for (int i = 0; i < 200 && !main.isIdle(); i++) {
                main.runOneTask();
            }
        }
    }

    private void tap(View view) throws InterruptedException {
        ((ViewThrottler2.ThrottlerHolder) screen.get()).getThrottler().unlock();
        view.performClick();
        // performClick runs the listener at once; the rounds after it let posted work such as
        // fragment transactions finish.
        run(20);
    }

    private static void assertPressable(View view) {
        // density converts dp to pixels: at density 2.0 a view needs at least 96 px on each side.
        float dp = view.getResources().getDisplayMetrics().density;
        // The view's own string is the failure message, naming the view that fell short; isShown
        // also needs each ancestor visible.
        assertTrue(String.valueOf(view), view.isShown() && view.getWidth() >= 48 * dp && view.getHeight() >= 48 * dp);
    }

    private Fragment panel() {
        // The fragment here changes as tabs are tapped, so callers fetch it again after each step
        // rather than keeping it.
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
    }

    /** Runs the main thread's tasks, bounded, until the open panel's lists have laid out their cells: their items load on a worker. */
    private void waitForCells(int... lists) throws InterruptedException {
        // Gives up after 500 single rounds, about 10 s of sleep; running out is not reported here,
        // the later assertions fail instead.
        for (int r = 0; r < 500 && !hasCells(panel(), lists); r++) {
            run(1);
        }
    }

    private static boolean hasCells(Fragment panel, int... lists) {
        for (int list : lists) {
            // A panel not yet attached, or without a view or the list, counts as not ready instead
            // of throwing.
            RecyclerView cells = panel == null || panel.getView() == null ? null : panel.getView().findViewById(list);
            // isLayoutRequested is true while a layout pass is pending, when the cells' sizes may
            // still be stale.
            if (cells == null || cells.getChildCount() == 0 || cells.isLayoutRequested()) {
                return false;
            }
        }
        return true;
    }

    private static void assertCellsShown(Fragment panel, int... lists) {
        for (int list : lists) {
            // requireView throws if the panel has no view, where hasCells only returns false.
            RecyclerView cells = panel.requireView().findViewById(list);
            assertTrue(cells.getChildCount() > 0);
            for (int i = 0; i < cells.getChildCount(); i++) {
                // A palette title without a word takes no room.
                if (cells.getChildAt(i).getWidth() == 0) {
                    continue;
                }
                assertPressable(cells.getChildAt(i));
                // Narrower than the list itself, so the cells stand side by side rather than one
                // filling the row.
                assertTrue(cells.getChildAt(i).getWidth() < cells.getWidth());
            }
        }
    }

    @Test
    public void eachTabShowsItsWordAndTheHairAndEyeShadowPanelsShowTheirCellsAndButtons() throws Exception {
        // The extras start the launcher as if from the splash screen with both subscription
        // prompts off.
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("is_from_splash", true)
                .putExtra("skip_promote_subscription_for_churn_user", false).putExtra("display_promote_subscribe", false);
        home = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        main.idle();
        ((LauncherFragment2) home.get().getCurrentFragment()).binding.headerBinding.launcherMakeupCamBtn.performClick();
        main.idle();
        // Robolectric records the started intent instead of launching it, so the camera is built
        // from that intent.
        Intent start = shadowOf(home.get()).getNextStartedActivity();
        // Paused and stopped as the system would when the camera covers the home.
        home.pause().stop();
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        // Window focus is delivered by hand after setup.
        screen.windowFocusChanged(true);
        run(20);
        CameraActivity camera = screen.get();

        // Effects, Hair, the favourite looks (a star), Looks, Makeup (and Premium when offered): each shows its word or image at a pressable size.
        RecyclerView tabs = camera.findViewById(R.id.categoryRecyclerView);
        // At least 5 because the Premium tab may or may not be offered.
        assertTrue(tabs.getAdapter().getItemCount() >= 5);
        int hairTab = -1;
        int makeupTab = -1;
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for positions not laid out, so each
            // tab is scrolled into view first.
            tabs.scrollToPosition(i);
            run(2);
            View tab = tabs.findViewHolderForAdapterPosition(i).itemView;
            TextView word = tab.findViewById(R.id.category);
            // A tab showing an image instead of a word, such as the star, is measured by its
            // image.
            assertPressable(word.isShown() ? word : tab.findViewById(R.id.categoryImage));
            // Compared ignoring case; the last matching position wins, and the index stays -1 if
            // no tab matches.
            hairTab = word.getText().toString().equalsIgnoreCase(camera.getString(R.string.bottomToolBarTab_HAIR)) ? i : hairTab;
            makeupTab = word.getText().toString().equalsIgnoreCase(camera.getString(R.string.bottomToolBarTab_MAKEUP)) ? i : makeupTab;
        }
        tabs.scrollToPosition(hairTab);
        run(2);
        tap(tabs.findViewHolderForAdapterPosition(hairTab).itemView);
        waitForCells(R.id.tabRecyclerView, R.id.liveColorGridView, R.id.livePanelSubMenuRecyclerView);
        CameraShotTest.draw(camera.getWindow().getDecorView(), "tab-row-hair");
        CameraHairCategoryPanel hair = (CameraHairCategoryPanel) panel();

        // Its hair kinds, colours and patterns stand side by side; its colour switch button and slider titles show.
        assertCellsShown(hair, R.id.tabRecyclerView, R.id.liveColorGridView, R.id.livePanelSubMenuRecyclerView);
        assertPressable(hair.switchColorButton);
        TextView shine = hair.requireView().findViewById(R.id.shine_and_color_seekbars).findViewById(R.id.seek_bar_unit_1).findViewById(R.id.seekbarTitleText);
        assertEquals(camera.getString(R.string.beautifier_hair_dye_shine), shine.getText().toString());
        assertPressable(shine);
        // The multi-colour coverage and blend sliders wait for a multi-colour pattern.
        assertEquals(View.GONE, hair.coverageSeekBarContainer.getVisibility());

        // The makeup tab's eye shadow panel shows its cells beside its close button, which leads back to the makeup menu.
        tabs.scrollToPosition(makeupTab);
        run(2);
        tap(tabs.findViewHolderForAdapterPosition(makeupTab).itemView);
        RecyclerView features = camera.findViewById(R.id.live_makeup_menu_recycler_view);
        // Position 5 is taken as the eye shadow entry; the cast to CameraEyeShadowPanel fails if
        // it is not.
        features.scrollToPosition(5);
        // Waits up to 500 rounds for the scrolled entry to get a view holder.
        for (int r = 0; r < 500 && features.findViewHolderForAdapterPosition(5) == null; r++) {
            run(1);
        }
        tap(features.findViewHolderForAdapterPosition(5).itemView);
        waitForCells(R.id.liveColorGridView, R.id.livePanelSubMenuRecyclerView);
        CameraEyeShadowPanel eyeShadow = (CameraEyeShadowPanel) panel();
        CameraShotTest.draw(camera.getWindow().getDecorView(), "tab-row-eye-shadow");
        assertCellsShown(eyeShadow, R.id.liveColorGridView, R.id.livePanelSubMenuRecyclerView);
        assertPressable(eyeShadow.closeButtonContainer);
        tap(eyeShadow.closeButtonContainer);
        run(2);
        // The close button swaps the makeup menu fragment back into the panel container.
        assertTrue(panel() instanceof LiveMakeupMenuFragment);
    }
}
