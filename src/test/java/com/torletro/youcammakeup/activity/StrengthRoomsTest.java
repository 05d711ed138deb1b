package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.beautify.BlemishRemovalPanel;
import app.beautify.FeaturePanel;
import app.beautify.RedEyeRemovalPanel;
import app.dradezo.EyeSparkleStrengthPanel;
import app.dradezo.SkinSmootherStrengthPanel;
import app.dradezo.TeethWhitenerPanel;
import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.dialogs.ManualAdjustDialog;
import com.torletro.youcammakeup.widgetpool.panel.ng.doubleeyelid.DoubleEyelidPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facepaint.FacePaintPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.EyeBagStrengthPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ShineRemovalPanel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The strength, removal and retouch rooms of the editor's makeup menu, on a photo where the engine stand-in finds no
 * face: each opens from its menu item and takes its no-face step (the editor's compare column goes, the room's
 * controls lock), and a slide makes no engine step.
 */
public class StrengthRoomsTest extends EditorRoomTestBase {

    /** A photo 42 left open by a test before (its history, the engine stand-in's buffers) is forgotten first. */
    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    /** The menu's item of the mode opens its room of that type, which takes the no-face step: the compare column goes. */
    private EditingSessionPanel enter(BeautyMode mode, Class<?> room) {
        EditingSessionPanel panel = enter(mode);
        assertTrue(mode + ": " + panel, room.isInstance(panel));
        assertTrue(panel.hasNoFace());
        assertEquals(View.GONE, editor.findViewById(R.id.EditViewComparePanel).getVisibility());
        return panel;
    }

    @Test
    public void theShineSmootherEyeBagSparkleAndTeethRoomsOpenAndASlideMakesNoEngineStepWithoutAFace() {
        Object[][] rooms = {
                {BeautyMode.SHINE_REMOVAL, ShineRemovalPanel.class},
                {BeautyMode.SKIN_SMOOTHER, SkinSmootherStrengthPanel.class},
                {BeautyMode.EYE_BAG_REMOVAL, EyeBagStrengthPanel.class},
                {BeautyMode.EYE_SPARKLE, EyeSparkleStrengthPanel.class},
                {BeautyMode.TEETH_WHITENER, TeethWhitenerPanel.class},
        };
        for (Object[] room : rooms) {
            EditingSessionPanel panel = enter((BeautyMode) room[0], (Class<?>) room[1]);
            // With no face the room applies no default strength and its slide starts no engine task.
            drag(panel.getView(), 60);
            assertFalse(room[0].toString(), StatusManager.getInstance().getOrCreateSession(42L).canUndo());
            leave();
        }
    }

    @Test
    public void theBlemishAndRedEyeRoomsOpenWithTheirShownSwitchOffWithoutAFace() {
        for (BeautyMode mode : new BeautyMode[] {BeautyMode.BLEMISH_REMOVAL, BeautyMode.RED_EYE_REMOVAL}) {
            FeaturePanel panel = (FeaturePanel) enter(mode, mode == BeautyMode.BLEMISH_REMOVAL ? BlemishRemovalPanel.class : RedEyeRemovalPanel.class);
            assertFalse(mode.toString(), panel.getSwitchControl().switchButton.isEnabled());
            // The switch shows at a finger's size between its Off and On words.
            View button = panel.getSwitchControl().switchButton;
            assertTrue(mode.toString(), button.isShown() && button.getHeight() >= 48 * button.getResources().getDisplayMetrics().density);
            assertTrue(panel.getSwitchControl().switchOffText.isShown() && panel.getSwitchControl().switchOnText.isShown());
            assertEquals("On", ((TextView) panel.getSwitchControl().switchOnText).getText().toString());
            // The manual face button (a toggle view) is hidden with the room's other toggles.
            assertEquals(View.GONE, panel.getView().findViewById(R.id.editingManualButton).getVisibility());
            leave();
        }
    }

    @Test
    public void theDoubleEyelidRoomOpensWithItsSliderHiddenWithoutAFace() {
        EditingSessionPanel panel = enter(BeautyMode.DOUBLE_EYELID, DoubleEyelidPanel.class);
        assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.seek_bar_unit_1).getVisibility());
    }

    @Test
    public void theFaceArtRoomOpensWithItsMoreButtonOffWithoutAFace() {
        EditingSessionPanel panel = enter(BeautyMode.FACE_ART, FacePaintPanel.class);
        assertFalse(panel.getView().findViewById(R.id.moreButtonView).isEnabled());
    }

    @Test
    public void aRoomWithoutAFaceShowsTheNoFaceNoticeWhoseTapOpensTheManualFaceDialog() {
        EditingSessionPanel panel = enter(BeautyMode.SHINE_REMOVAL, ShineRemovalPanel.class);
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.noFaceFoundPanel).getVisibility());
        panel.getView().findViewById(R.id.tapToAddFace).performClick();
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ManualAdjustDialog && dialog.isShowing());
        dialog.dismiss();
    }
}
