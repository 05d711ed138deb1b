package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.EyelashesPanel2;

import org.junit.Before;
import org.junit.Test;

/**
 * The eyebrow and eyelash rooms of the editor's makeup menu: each opens from its menu item, lists the built-in
 * catalogue's item, a tap applies it as a history step of the photo,
 * the slider changes it, and the Looks item leaves the room with the pick kept.
 */
public class BrowLashRoomsTest extends EditorRoomTestBase {

    /** A photo 42 left open by a test before (its history, the engine stand-in's buffers) is forgotten first. */
    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    @Test
    public void theEyebrowItemOpensItsRoomAndAPickedColourAppliesAsAHistoryStep() {
        EditingSessionPanel panel = enter(BeautyMode.EYE_BROW);
        assertTrue(String.valueOf(panel), panel instanceof EyebrowsPanel);
        // "none" and the built-in palettes, brown and dark; the built-in pattern is listed.
        assertEquals(3, list(panel, R.id.colorGridView, 1).getAdapter().getItemCount());
        assertTrue(list(panel, R.id.patternGridView, 0).getAdapter().getItemCount() > 0);

        // A tap on the palette: the room's state holds it with its pattern and colour, and so does a new history step.
        SessionState before = current();
        tap(panel, R.id.colorGridView, 1);
        assertNotSame(before, current());
        AbstractMakeupState.EyebrowState brow = lastStep().getEyebrowState();
        assertEquals("brow_brown", brow.getPaletteGuid());
        assertEquals("brow_arch", brow.getPatternGuid());
        assertEquals(0xff5a3a20, brow.getColors().get(0).getColor());

        // The colour slider sets the colour's intensity in the history.
        drag(panel, R.id.seek_bar_unit_1, 30);
        assertEquals(30, lastStep().getEyebrowState().getColors().get(0).getIntensity());

        // Leaving the room keeps the eyebrow on the photo.
        leave();
        assertEquals("brow_brown", lastStep().getEyebrowState().getPaletteGuid());
    }

    @Test
    public void theEyelashItemOpensItsRoomAndAPickedLashAndMascaraApplyAsHistorySteps() {
        EditingSessionPanel panel = enter(BeautyMode.EYE_LASHES);
        assertTrue(String.valueOf(panel), panel instanceof EyelashesPanel2);
        // With no SKU picked, each list holds "none" and the built-in item: the lash pattern, the mascara palette.
        View lashes = panel.getView().findViewById(R.id.eyelashContainer).findViewById(R.id.itemGridView);
        View mascaras = panel.getView().findViewById(R.id.mascaraContainer).findViewById(R.id.itemGridView);
        assertEquals(2, list(lashes, 1).getAdapter().getItemCount());
        assertEquals(2, list(mascaras, 1).getAdapter().getItemCount());

        // A tap on the lash: a history step holds the eyelash layer with the pattern.
        SessionState before = current();
        tap(lashes, 1);
        assertNotSame(before, current());
        assertEquals("lash_long", lastStep().getGeneralSetting(BeautyMode.EYE_LASHES).getPatternId());

        // A tap on the mascara puts its palette and colour on the lash.
        tap(mascaras, 1);
        AbstractMakeupState.MakeupLayer lash = lastStep().getGeneralSetting(BeautyMode.EYE_LASHES);
        assertEquals("lash_long", lash.getPatternId());
        assertEquals("lash_black", lash.getPaletteId());
        assertEquals(0xff101010, lash.getColors().get(0).getColor());

        // The slider shows with the mascara; the user's slide sets the layer's strength in the history.
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.seek_bar_unit_1).getVisibility());
        drag(panel, R.id.seek_bar_unit_1, 30);
        assertEquals(30, lastStep().getGeneralSetting(BeautyMode.EYE_LASHES).getStrength(), 0);

        // Leaving the room keeps the lash on the photo.
        leave();
        assertEquals("lash_black", lastStep().getGeneralSetting(BeautyMode.EYE_LASHES).getPaletteId());
    }
}
