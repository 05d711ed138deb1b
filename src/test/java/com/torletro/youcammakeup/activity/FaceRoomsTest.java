package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import app.colorpicker.EditingSessionPanel;
import app.pattern.SelectableAdapter;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.PerfectStyleUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.foundation.FaceFoundationPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.lipstick.LipstickPanel;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import facecontour.HighlightPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The mouth and face rooms of the editor's makeup menu: each menu item opens its room, the room lists the built-in
 * catalogue's items, a tap applies one to the panel's state the editor renders from.
 */
public class FaceRoomsTest extends EditorRoomTestBase {

    @Before
    public void open() throws Exception {
        openEditor();
    }

    /** The test rows go. */
    @After
    public void deleteRows() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.Sku WHERE skuGuid='brand1'");
        db.execSQL("DELETE FROM Live.SkuItem WHERE skuGuid='brand1'");
    }

    @Test
    public void theLipstickItemOpensItsRoomAndAPickedColourAppliesWithItsPattern() {
        // The editor opened in the menu's first room, lipstick; Looks closes it.
        leave();
        EditingSessionPanel panel = enter(BeautyMode.LIP_STICK, 0);
        assertTrue(String.valueOf(panel), panel instanceof LipstickPanel);
        // "none" and the built-in pattern's palettes, red and pink; "none" stands selected, with the built-in pattern
        // listed.
        assertEquals(3, list(panel, R.id.colorGridView, 1).getAdapter().getItemCount());
        assertEquals(0, ((SelectableAdapter<?>) list(panel, R.id.colorGridView, 0).getAdapter()).getSelectedPosition());
        assertEquals(1, list(panel, R.id.patternGridView, 0).getAdapter().getItemCount());

        tap(panel, R.id.colorGridView, 1);
        AbstractMakeupState.FenveBexLayer lipstick = panel.getDataEditState().getLipstickState();
        assertEquals("lip_red", lipstick.getPaletteGuid());
        assertEquals("lip_full", lipstick.getPatternGuid());
        assertEquals(0xffc0303c, lipstick.getColors().get(0).getColor());

        // The intensity slider, dragged and let go, sets the lipstick's intensity.
        drag(panel, R.id.seek_bar_unit_1, 80);
        assertEquals(80, panel.getDataEditState().getLipstickState().getIntensity());

        // The menu's Looks item closes the room.
        leave();
        assertEquals(MakeupMode.LOOKS, StatusManager.getInstance().getMakeupMode());
    }

    /**
     * Two steps, a skin tone and then a lipstick (a room's own picks merge into its one step): the undo button takes
     * them back one by one to the photo as it was, and redo brings the tone back, each state with its buffer.
     */
    @Test
    public void aSkinToneAndALipstickUndoOneByOneAndRedo() {
        SessionManager history = StatusManager.getInstance().getOrCreateSession(42L);
        tap(enter(BeautyMode.SKIN_TONER, 0), R.id.colorGridView, 1);
        EditingSessionPanel lipstick = enter(BeautyMode.LIP_STICK, 0);
        assertEquals(3, list(lipstick, R.id.colorGridView, 1).getAdapter().getItemCount());
        tap(lipstick, R.id.colorGridView, 1);
        View undo = editor.findViewById(R.id.EditViewUndoBtn);
        View redo = editor.findViewById(R.id.EditViewRedoBtn);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        run(3);
        assertEquals("skin_light", history.getCurrentState().getMakeupState().getFoundationLayer().paletteId);
        assertNull(history.getCurrentState().getMakeupState().getLipstickState());
        undo.performClick();
        run(3);
        assertFalse(history.canUndo());
        // Nothing is left to undo: the undo button is off, redo is on.
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        assertNull(history.getCurrentState().getMakeupState().getFoundationLayer());
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        run(3);
        assertEquals("skin_light", history.getCurrentState().getMakeupState().getFoundationLayer().paletteId);
        assertEquals(64L, history.getCurrentState().getImageBuffer().getWidth());
    }

    /** The lipstick room, left for another room and entered again, lists its colours again and a pick there applies. */
    @Test
    public void theLipstickRoomReenteredFromAnotherRoomListsItsColoursAndAPickApplies() {
        leave();
        tap(enter(BeautyMode.LIP_STICK, 0), R.id.colorGridView, 1);
        enter(BeautyMode.SKIN_TONER, 0);
        EditingSessionPanel panel = enter(BeautyMode.LIP_STICK, 0);
        assertTrue(String.valueOf(panel), panel instanceof LipstickPanel);
        assertEquals(1, ((SelectableAdapter<?>) list(panel, R.id.colorGridView, 1).getAdapter()).getSelectedPosition());
        assertEquals(0, ((SelectableAdapter<?>) list(panel, R.id.patternGridView, 0).getAdapter()).getSelectedPosition());
        tap(panel, R.id.colorGridView, 0);
        assertEquals("none", panel.getDataEditState().getLipstickState().getPaletteGuid());
        tap(panel, R.id.colorGridView, 1);
        assertEquals("lip_red", panel.getDataEditState().getLipstickState().getPaletteGuid());
    }

    @Test
    public void theSkinToneItemOpensItsRoomAndAPickedToneApplies() {
        EditingSessionPanel panel = enter(BeautyMode.SKIN_TONER, 0);
        assertTrue(String.valueOf(panel), panel instanceof FaceFoundationPanel);
        // "none", light and tan.
        assertEquals(3, list(panel, R.id.colorGridView, 1).getAdapter().getItemCount());

        tap(panel, R.id.colorGridView, 1);
        AbstractMakeupState.FoundationState tone = panel.getDataEditState().getFoundationLayer();
        assertEquals("skin_light", tone.paletteId);
        assertEquals(0xfff0c8a8, tone.getColors().get(0).getColor());

        // The intensity slider, dragged and let go, sets the tone's intensity.
        drag(panel, R.id.seek_bar_unit_1, 70);
        assertEquals(70, FaceFoundationPanel.intensityOf(panel.getDataEditState().getFoundationLayer()));
    }

    @Test
    public void theContourAndHighlightItemsOpenTheirRoomsAndAPaletteWithAPatternApplies() {
        EditingSessionPanel panel = enter(BeautyMode.FACE_CONTOUR, 0);
        assertTrue(String.valueOf(panel), panel instanceof FaceContourPanel && !(panel instanceof HighlightPanel));
        // "none", the palette's header and its colours; "none" and the pattern.
        assertEquals(3, list(panel, R.id.paletteRecyclerView, 1).getAdapter().getItemCount());
        assertEquals(2, list(panel, R.id.patternRecyclerView, 1).getAdapter().getItemCount());

        tap(panel, R.id.paletteRecyclerView, 1);
        tap(panel, R.id.patternRecyclerView, 1);
        AbstractMakeupState.OverlayLayer contour = panel.getDataEditState().getOverlayLayer();
        assertEquals("contour_sculpt", contour.paletteId);
        assertEquals("contour_cheek", contour.patternId);
        assertEquals(2, contour.getColors().size());
        // Its slider sets the contour colour's intensity.
        drag(panel, R.id.seek_bar_unit_2, 30);
        contour = panel.getDataEditState().getOverlayLayer();
        assertEquals(30, contour.getColors().get(contour.getColorIndex()).getIntensity());

        // The highlight item opens the highlight room over the same catalogue.
        panel = enter(BeautyMode.FACE_CONTOUR, 1);
        assertTrue(String.valueOf(panel), panel instanceof HighlightPanel);
        tap(panel, R.id.paletteRecyclerView, 1);
        tap(panel, R.id.patternRecyclerView, 1);
        AbstractMakeupState.OverlayLayer highlight = panel.getDataEditState().getHighlight();
        assertEquals("contour_sculpt", highlight.paletteId);
        assertEquals("contour_cheek", highlight.patternId);
        drag(panel, R.id.seek_bar_unit_1, 20);
        highlight = panel.getDataEditState().getHighlight();
        assertEquals(20, highlight.getColors().get(highlight.getColorIndex()).getIntensity());
    }

    /** A pick in the contour room, and then one in the highlight room, is a history step that undo takes back. */
    @Test
    public void aContourPickAndAHighlightPickEachMakeAStepThatUndoTakesBack() {
        SessionManager history = StatusManager.getInstance().getOrCreateSession(42L);
        for (int room = 0; room < 2; room++) {
            EditingSessionPanel panel = enter(BeautyMode.FACE_CONTOUR, room);
            tap(panel, R.id.paletteRecyclerView, 1);
            tap(panel, R.id.patternRecyclerView, 1);
            AbstractMakeupState state = history.getCurrentState().getMakeupState();
            assertEquals("contour_cheek", (room == 0 ? state.getOverlayLayer() : state.getHighlight()).patternId);
            tapUndo();
            runUntil(() -> !history.canUndo());
            assertFalse(history.canUndo());
            assertNull(room == 0 ? history.getCurrentState().getMakeupState().getOverlayLayer() : history.getCurrentState().getMakeupState().getHighlight());
        }
    }

    /**
     * A brand's contour and highlight on the photo (a downloaded SKU whose item is the palette): the room opens on that
     * SKU, and its palette's header cell, bound on the main thread, shows the item's long name.
     */
    @Test
    public void aBrandsContourOnThePhotoOpensItsRoomWithItsPaletteUnderItsName() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.Sku (skuGuid, name, longName, vendor, featureType, featureSubtype, language, info, extraInfo, subItems, sourceType)"
                + " VALUES ('brand1', 'Series', 'Series', 'Brand', ?, '', 'en_US', '{}', '{}', '[]', 'DOWNLOAD')", new Object[] {BeautyMode.FACE_CONTOUR.getFeatureType().toString()});
        db.execSQL("INSERT INTO Live.SkuItem (itemGuid, skuGuid, language, sourceType, itemThumbnailPath, itemThumbnailIndexedPath, displayColorList, itemName, itemLongName)"
                + " VALUES ('contour_sculpt', 'brand1', 'en_US', 'DOWNLOAD', '', '', '', 'Sand', 'Sand Glow')");
        SkuMetadata sku = Single.fromCallable(() -> SkuManager.createDefaultSkuFlow().getSkuInfoByGuid("brand1").getMetadata())
                .subscribeOn(Schedulers.io()).blockingGet();
        AbstractMakeupState onPhoto = StatusManager.getInstance().getOrCreateSession(42L).getCurrentState().getMakeupState();
        onPhoto.setOverlayLayer(new AbstractMakeupState.OverlayLayer(sku, "contour_cheek", "contour_sculpt", new ArrayList<>(), 50, 50, 0, 0));
        onPhoto.setGlossState(new AbstractMakeupState.OverlayLayer(sku, "contour_cheek", "contour_sculpt", new ArrayList<>(), 50, 50, 0, 0));

        EditingSessionPanel panel = enter(BeautyMode.FACE_CONTOUR, 0);
        TextView name = list(panel, R.id.paletteRecyclerView, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemName);
        assertEquals("Sand Glow", name.getText().toString());
    }

    /** A colour picked from a perfect style's colour list recolours the tone, and the list finds the tone by it again. */
    @Test
    public void aColourPickedForAPerfectStyleToneIsTheOneTheColourListFinds() {
        PerfectStyleUnit.MakeupState tone = new PerfectStyleUnit.MakeupState(PerfectStyleUnit.MakeupState.DEFAULT);
        PerfectStyleUnit.MakeupState.setColors(tone, Collections.singletonList(new YMKPrimitiveData.MakeupColor(0xfff0c8a8)));
        PerfectStyleUnit.MakeupState.applyColorIndex(tone, 0);
        PerfectStyleUnit.MakeupState.applySelectedIntensity(tone, 0xffa06040);
        assertEquals(0xffa06040, PerfectStyleUnit.MakeupState.getSelectedColorId(tone));
    }
}
