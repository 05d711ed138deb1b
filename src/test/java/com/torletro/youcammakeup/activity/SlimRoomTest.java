package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import app.multilayer.SlimPanelFragment;
import app.shape.SlimPanelImpl;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.VenusSkinBeautifyHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;

import org.junit.After;
import org.junit.Test;

/** The slim room, which the promotion notice's try-now link (ymk://action/pickphoto/slim) opens in the editor. */
public class SlimRoomTest extends EditorRoomTestBase {

    private SlimPanelFragment openRoom() throws Exception {
        openEditor();
        EditViewActivity.handlePromoDeeplinkOf(editor, "ymk://action/pickphoto/slim");
        run(3);
        return (SlimPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("SlimFragment");
    }

    /** The preview slot the room's opener fills, the id naming it and a test's purchase go. */
    @After
    public void forgetPreview() {
        IAPInfo.getInstance().hasPurchase.set(false);
        ViewEngine.getInstance().releaseImage(-5L);
        StatusManager.getInstance().setLastUpdateTime(-1L);
    }

    @Test
    public void theNoticesSlimLinkOpensTheRoomItsBrushSizeShowsAndCloseLeaves() throws Exception {
        SlimPanelFragment room = openRoom();
        SlimPanelImpl panel = room.slimPanel;
        assertSame(room.currentPage.getViewer(), panel.imageViewer2);

        View bar = room.bottomBarFragment.requireView();
        bar.findViewById(R.id.drawSize2).performClick();
        assertEquals(2, panel.sizeLevel);
        assertEquals(View.VISIBLE, panel.reshapeMentionView.getVisibility());

        bar.findViewById(R.id.closeBtn).performClick();
        run(3);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("SlimFragment"));
        assertEquals(-1L, StatusManager.getInstance().getLastUpdateTime());
    }

    /** A stroke on the viewer. */
    private void stroke(SlimPanelImpl panel) {
        View viewer = (View) panel.imageViewer2;
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 180, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 170, 190, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 170, 190, 0));
        run(1);
    }

    /**
     * A stroke is a warp step, so apply comes on. An unpaid user's apply opens the store (slim has no free trial until
     * the server gives one), and the room stays.
     */
    @Test
    public void theRoomSetsUpOnTheShownPhotoAndAStrokeIsAStepWhoseApplyAsksAnUnpaidUserToBuy() throws Exception {
        SlimPanelFragment room = openRoom();
        VenusSkinBeautifyHelper beautifier = VenusSkinBeautifyHelper.getInstance();
        assertTrue(room.slimPanel.initialized);
        assertEquals(64L, beautifier.getSrcBuffer().getWidth());

        stroke(room.slimPanel);
        View bar = room.bottomBarFragment.requireView();
        assertTrue(bar.findViewById(R.id.saveBtn).isEnabled());
        bar.findViewById(R.id.saveBtn).performClick();
        run(1);
        assertEquals(IapStoreActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("SlimFragment"));
    }

    /**
     * A paid user's apply saves the room's image (the stylist's result on it) as a new history step naming slim's trial
     * feature, and leaves.
     */
    @Test
    public void applyAfterAStrokeSavesANewStepAndLeaves() throws Exception {
        IAPInfo.getInstance().hasPurchase.set(true);
        SlimPanelFragment room = openRoom();
        stroke(room.slimPanel);
        room.bottomBarFragment.requireView().findViewById(R.id.saveBtn).performClick();
        run(3);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("SlimFragment"));
        assertEquals(1, current().count);
        assertEquals(64L, current().getImageBuffer().getWidth());
        assertTrue(current().getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.SLIM.getFeatureId()));
    }
}
