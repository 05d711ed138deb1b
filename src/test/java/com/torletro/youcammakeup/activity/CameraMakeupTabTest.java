/*
 * Drives the live camera screen under Robolectric, from a plain activity's camera launch into the
 * makeup tab's feature menu and its panels. setUp fakes an arm64 phone with one camera and mounted
 * storage. Each test builds a throwaway activity, lets CameraLauncher start the camera from it,
 * and builds CameraActivity from the intent that launch recorded. It then gives the screen window
 * focus and pumps the main looper. The helpers shownPanel, menuCell, tapMenuItem and waitFor poll
 * the panel container's fragment between single main-looper tasks. The activity's click throttler
 * is unlocked before each tap so the click is not dropped, and tearDown closes the screen kept in
 * the shared field.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.camera.LiveMakeupMenuFragment;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.LiveBlushPanel;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** The live camera's makeup tab: its menu of the makeup features, whose panels keep the tab row on screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraMakeupTabTest {

    /**
     * Set by each test and read by the helpers and tearDown; it stays null if a test fails before
     * building the screen, which tearDown checks.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers camera id 0 with a default CameraInfo, whose facing field is 0, the
        // back-facing value.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Walks the remaining lifecycle in its normal order so the camera and its threads are
            // released before the next test.
            screen.pause().stop().destroy();
        }
        // Drops the registered cameras so the next setUp's addCameraInfo starts from an empty
        // list.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Sleeps 20 ms before each idle so worker threads get time to post their results; for example,
     * 30 rounds wait at least 600 ms.
     */
    private static void waitMain(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theMakeupTabListsTheMakeupFeaturesAndATappedOneOpensItsPanel() throws InterruptedException {
        // Only a launching context: its shadow records the intent that startCameraActivity starts
        // instead of really starting it.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // resumed with its views attached.
        screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The screen handles its launch only once it has the window's focus, as on a device.
        screen.windowFocusChanged(true);
        waitMain(30);
        CameraActivity camera = screen.get();
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        // With the throttle unlocked just before, this tap opens the makeup menu in the panel
        // container.
        camera.findViewById(R.id.liveCameraMenuBottomTabMakeup).performClick();
        // The cell at position 2 only exists once the menu fragment is shown and its list has been
        // laid out.
        waitFor(() -> menuCell(2) != null);
        ViewGroup panels = camera.findViewById(R.id.cameraPanelContainer);
        Fragment menu = camera.getSupportFragmentManager().findFragmentById(panels.getId());
        // The assertion message prints the fragment found, or "null", so a failure names what the
        // container held instead.
        assertTrue(String.valueOf(menu), menu instanceof LiveMakeupMenuFragment);
        RecyclerView features = menu.getView().findViewById(R.id.live_makeup_menu_recycler_view);
        // Foundation, blush, lipstick, eyeliner, eyelashes, eye shadow, eyebrow, eye colour, contour, highlight.
        assertEquals(10, features.getAdapter().getItemCount());
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        // Position 2 in the listed order (foundation 0, blush 1, lipstick 2) is lipstick, which
        // the checks below expect.
        features.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Its finishes, after its colours, load on a worker.
        waitFor(() -> shownPanel() instanceof CameraLipstickPanel
                && ((RecyclerView) shownPanel().getView().findViewById(R.id.livePanelSubMenuRecyclerView)).getChildCount() > 0);
        // Read again from the container rather than from shownPanel, which would return null for a
        // panel whose view is not shown.
        Fragment lipstick = camera.getSupportFragmentManager().findFragmentById(panels.getId());
        assertTrue(String.valueOf(lipstick), lipstick instanceof CameraLipstickPanel);
        // Its colour and finish cells and the tab row under them stand side by side at a size a finger can press.
        float dp = camera.getResources().getDisplayMetrics().density;
        // 48 dp is turned into pixels by the display density; at a density of 2.0, for example,
        // the row must be at least 96 px high.
        assertTrue(camera.findViewById(R.id.liveCameraCategoryContainer).getHeight() >= 48 * dp);
        // Checks the panel's colour grid, its finish list and the camera's category row below
        // them.
        for (RecyclerView list : new RecyclerView[] {lipstick.getView().findViewById(R.id.liveColorGridView),
                lipstick.getView().findViewById(R.id.livePanelSubMenuRecyclerView), camera.findViewById(R.id.categoryRecyclerView)}) {
            // A list with no children would pass the cell loop without checking anything, so each
            // list must hold at least one.
            assertTrue(list.getChildCount() > 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                // A cell narrower than its list leaves room for another beside it, so cells sit
                // side by side rather than one filling the row.
                assertTrue(cell.isShown() && cell.getHeight() >= 48 * dp && cell.getWidth() >= 48 * dp && cell.getWidth() < list.getWidth());
            }
        }
    }

    /** Runs main-thread tasks one at a time until done holds, at most a thousand (idle() can loop on an animation). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Bounded at 1000 rounds of at least 10 ms, so about ten seconds or more; it does not fail
        // by itself, and the caller's assertion reports a timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // runOneTask runs a single task and returns, so a self-reposting animation cannot keep
            // this loop from checking done.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The fragment the camera's panel container shows, once its view is up (null before). */
    private Fragment shownPanel() {
        ViewGroup panels = screen.get().findViewById(R.id.cameraPanelContainer);
        // Either the container or its fragment can be missing before the screen has laid out the
        // panel.
        Fragment panel = panels == null ? null : screen.get().getSupportFragmentManager().findFragmentById(panels.getId());
        // A fragment whose view is detached or hidden counts as not shown, so callers wait until
        // the panel is really on screen.
        return panel != null && panel.getView() != null && panel.getView().isShown() ? panel : null;
    }

    /** The shown menu's cell at the position, once laid out (null before). */
    private View menuCell(int position) {
        Fragment menu = shownPanel();
        // Only the makeup menu has this list; for any other panel the cell is treated as absent.
        RecyclerView features = menu instanceof LiveMakeupMenuFragment ? menu.getView().findViewById(R.id.live_makeup_menu_recycler_view) : null;
        // findViewHolderForAdapterPosition gives null for a position not yet bound, which is how
        // callers know the list is not laid out yet.
        RecyclerView.ViewHolder cell = features == null ? null : features.findViewHolderForAdapterPosition(position);
        return cell == null ? null : cell.itemView;
    }

    /** Taps the menu's cell at the position once it is laid out (past the screen's click throttle). */
    private void tapMenuItem(int position) throws InterruptedException {
        // Waits for the cell first, because the lookup below would throw on a null cell.
        waitFor(() -> menuCell(position) != null);
        ((ViewThrottler2.ThrottlerHolder) screen.get()).getThrottler().unlock();
        // Looked up again after the unlock, since the list may have rebound the cell while the
        // wait ran tasks.
        menuCell(position).performClick();
    }

    @Test
    public void aPanelsCloseShowsTheMakeupMenuAgainWhoseNextItemOpensItsPanel() throws InterruptedException {
        // Same launch path as the test above: a throwaway activity, the recorded intent, then a
        // resumed and focused screen.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen.windowFocusChanged(true);
        CameraActivity camera = screen.get();
        // No panel shows before a tab is tapped.
        waitMain(30);
        ((ViewThrottler2.ThrottlerHolder) camera).getThrottler().unlock();
        camera.findViewById(R.id.liveCameraMenuBottomTabMakeup).performClick();
        // The makeup tab's tap replaces whatever the container held with the menu fragment.
        waitFor(() -> shownPanel() instanceof LiveMakeupMenuFragment);
        // Position 1 in the menu's order is blush.
        tapMenuItem(1);
        waitFor(() -> shownPanel() instanceof LiveBlushPanel);
        Fragment blush = shownPanel();
        assertTrue(String.valueOf(blush), blush instanceof LiveBlushPanel);
        // The close control lives in the panel's own view, not in the activity's layout.
        blush.getView().findViewById(R.id.liveCamCloseBtnContainer).performClick();
        // Closing the blush panel must put the menu back in the container, not leave it empty.
        waitFor(() -> shownPanel() instanceof LiveMakeupMenuFragment);
        assertTrue(String.valueOf(shownPanel()), shownPanel() instanceof LiveMakeupMenuFragment);
        // A second tap from the restored menu checks that it still responds after the panel swap;
        // position 2 is lipstick.
        tapMenuItem(2);
        waitFor(() -> shownPanel() instanceof CameraLipstickPanel);
        assertTrue(String.valueOf(shownPanel()), shownPanel() instanceof CameraLipstickPanel);
    }
}
