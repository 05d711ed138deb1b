/*
 * Drives the removal screen under Robolectric the way a skin-care analysis opens it. A bitmap is
 * cached in the view engine, and the launcher's intent is captured from the skin-care activity and
 * replayed into an EmulationRemovalActivity controller. The main looper is then pumped until the
 * chosen feature's panel is resumed. Each test checks one behaviour on that opened screen: the
 * viewer and menu, the locked premium panel, switching panels from the menu, press-and-hold
 * compare, and back navigation. The controller field is shared by the opening helper, the tests
 * and the @After teardown.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.IntentLauncher;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.skincare.SkinCareAiActivity;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmulationRemovalActivityTest {

    /**
     * Set by each test, directly or through openAfterAnalysis, so close() can tear the activity
     * down; it stays null if a test fails before building it.
     */
    private ActivityController<EmulationRemovalActivity> controller;

    /**
     * The skin-care camera's hand-over: its picture cached as the camera image (id -7), then the intent
     * IntentLauncher.startEmulationRemoval builds for the feature the analysis named. The screen runs its face
     * scan (the engine stand-in finds no face) and enters that feature's panel.
     */
    private EmulationRemovalActivity openAfterAnalysis(BeautyMode mode) {
        // A small solid-colour ARGB bitmap gives the screen a decodable picture; no assertion
        // looks at its pixels.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.setBitmap(bitmap);
        // StatusManager's current image id and ViewEngine's buffer cache are keyed by the same id,
        // so both refer to this one picture.
        StatusManager.getSharedInstance().setImageIdWithOwner(-7L, null);
        ViewEngine.getInstance().putImageBuffer(-7L, buffer);
        // The skin-care screen (not shown here) starts the removal screen.
        SkinCareAiActivity skinCare = Robolectric.buildActivity(SkinCareAiActivity.class).get();
        IntentLauncher.startEmulationRemoval(skinCare, SkinCareAiActivity.class, EmulationIntent.EmulationParameter.fromBeautyMode(mode));
        // getNextStartedActivity returns the recorded intent, so the removal screen is built with
        // exactly the extras and flags the launcher set.
        Intent intent = shadowOf(skinCare).getNextStartedActivity();
        controller = Robolectric.buildActivity(EmulationRemovalActivity.class, intent).setup();
        // Polls at most 100 settle rounds, each about 100 ms of real time plus 100 ms of looper
        // time, until a panel exists and is resumed. If that never happens, the loop just ends and
        // the activity is returned as it is.
        for (int i = 0; i < 100 && (controller.get().getPanel() == null || !controller.get().getPanel().isResumed()); i++) {
            settle();
        }
        // One extra round lets tasks posted while the panel was resuming run before the caller
        // inspects the screen.
        settle();
        return controller.get();
    }

    /** The face scan, the menu and the panel load off the main thread and come back to it (animations between). */
    private static void settle() {
        // In Robolectric's paused looper mode, queued main-thread tasks run only when the test
        // asks; the ShadowPausedLooper cast exposes idle and idleFor.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // idle runs every task already due. The real sleep then gives background threads time to
        // post their results.
        main.idle();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so the test thread still reports
            // the interruption.
            Thread.currentThread().interrupt();
        }
        // Advances the looper's clock by 100 ms, so delayed posts and animation frames become due
        // and run.
        main.idleFor(Duration.ofMillis(100));
    }

    @After
    public void close() {
        // The next screen's start finishes every open one; this one goes first.
        if (controller != null) {
            // Takes the activity through pause, stop and destroy in that order, so its lifecycle
            // callbacks run before the next test builds another screen.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void skinCareResultOpensTheRemovalEditorWithItsMenu() {
        // The intent IntentLauncher.startEmulationRemoval builds after a skin-care analysis.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmulationRemovalActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.BACK_TARGET_CLASS), SkinCareAiActivity.class);
        // EmulationIntent writes the feature parameter itself, so the activity decodes it exactly
        // as it would from the launcher's intent.
        EmulationIntent.putParameter(intent, EmulationIntent.EmulationParameter.fromBeautyMode(BeautyMode.WRINKLE_REMOVAL));
        // setup() runs create, start and resume synchronously but never settles the looper, so
        // only what exists right after those callbacks is checked.
        controller = Robolectric.buildActivity(EmulationRemovalActivity.class, intent).setup();
        EmulationRemovalActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.glPanZoomViewer));
        // A non-empty adapter on the menu RecyclerView shows the feature menu was filled during
        // setup.
        assertTrue(((RecyclerView) activity.findViewById(R.id.makeupMenu)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void theAnalysedFeaturesPanelOpensLockedForAnUnpaidUser() {
        EmulationRemovalActivity activity = openAfterAnalysis(BeautyMode.WRINKLE_REMOVAL);
        EditingSessionPanel panel = activity.getPanel();
        // The panel type follows the BeautyMode carried in the intent: WRINKLE_REMOVAL gives a
        // WrinkleRemovalPanel.
        assertTrue(panel instanceof WrinkleRemovalPanel);
        assertTrue(activity.hasEditStarted());
        // Wrinkle removal is premium: for the unpaid user the panel shows it as locked.
        assertFalse(activity.isPremiumEnabled(BeautyMode.WRINKLE_REMOVAL));
        // requireView throws if the panel has no view, so this line also requires the panel's view
        // to be created.
        assertNotNull(panel.requireView().findViewById(R.id.noneBidirectSeekBar));
    }

    @Test
    public void pickingAnotherFeatureInTheMenuOpensItsPanel() {
        EmulationRemovalActivity activity = openAfterAnalysis(BeautyMode.WRINKLE_REMOVAL);
        RecyclerView menu = activity.findViewById(R.id.makeupMenu);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) menu.getAdapter();
        // Stays -1 if the menu has no SHINE_REMOVAL item; the click line would then get a null
        // view holder and throw. The loop keeps the last matching position.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof SubItem && ((SubItem) adapter.getItem(i)).getBeautyMode() == BeautyMode.SHINE_REMOVAL) {
                position = i;
            }
        }
        // Clicking the item view goes through the menu's normal click handling; the panel swap
        // completes asynchronously, hence the polling that follows.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Uses the same 100-round bound as openAfterAnalysis, stopping once the panel is a
        // ShineRemovalPanel and resumed.
        for (int i = 0; i < 100 && !(activity.getPanel() instanceof ShineRemovalPanel && activity.getPanel().isResumed()); i++) {
            settle();
        }
        assertTrue(activity.getPanel() instanceof ShineRemovalPanel);
    }

    @Test
    public void holdingCompareShowsTheOriginalUntilReleased() {
        EmulationRemovalActivity activity = openAfterAnalysis(BeautyMode.WRINKLE_REMOVAL);
        View compare = activity.findViewById(R.id.EditViewCompareBtn);
        // A DOWN event at (1,1), with downTime and eventTime 0, starts the hold; the settle lets
        // any posted view updates run before the state is checked.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        assertTrue(activity.isComparing);
        // While comparing, the viewer layout is INVISIBLE rather than GONE, so it keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewerLayout).getVisibility());
        // The matching UP event ends the hold; after settling, isComparing and the viewer's
        // visibility are back to their starting values.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertFalse(activity.isComparing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewerLayout).getVisibility());
    }

    @Test
    public void backWithoutEditsReturnsToTheSkinCareScreen() {
        EmulationRemovalActivity activity = openAfterAnalysis(BeautyMode.WRINKLE_REMOVAL);
        // Sets the shadow's task-root flag to false, the case of a screen started from another
        // screen, before pressing back.
        shadowOf(activity).setIsTaskRoot(false);
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
        // The started activity's component must be the skin-care screen that was handed to the
        // launcher as the back target.
        assertEquals(SkinCareAiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
