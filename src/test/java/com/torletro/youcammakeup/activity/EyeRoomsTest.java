package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import org.junit.Before;
import org.junit.Test;

/**
 * The eye group's rooms, entered from the editor's makeup menu as its cells do: each room lists the catalogue's
 * built-in items, a tap on one becomes the room's makeup state.
 */
public class EyeRoomsTest extends EditorRoomTestBase {

    @Before
    public void open() throws Exception {
        openEditor();
    }

    @Test
    public void aContactLensPickedInTheRoomBecomesItsPatternAndColours() {
        enter(BeautyMode.EYE_CONTACT);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeColorPanel);
        EyeColorPanel room = (EyeColorPanel) editor.getFeaturePanel();

        // The list holds the "none" item and the built-in lens.
        assertEquals(2, room.patternGridView.getAdapter().getItemCount());

        // A tap on the lens: its palettes, blue and green, are listed and the state the preview hands the stylist holds
        // the first.
        tap(room.patternGridView, 1);
        assertEquals(2, room.colorGridView.getAdapter().getItemCount());
        AbstractMakeupState.SizeStrengthState state = room.getOrCreateState();
        assertEquals("lens_round", state.getPatternId());
        assertEquals("lens_blue", state.getPaletteId());
        assertEquals(1, state.getColors().size());
    }

    @Test
    public void anEyeShadowPickedInTheRoomBecomesItsPaletteAndPatternAndAnUndoTakesItBack() {
        enter(BeautyMode.EYE_SHADOW);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeShadowPanel);
        EyeShadowPanel room = (EyeShadowPanel) editor.getFeaturePanel();

        // With no brand picked, the colour list holds the built-in pattern's palettes (after the "none" row).
        RecyclerView palettes = room.getView().findViewById(R.id.paletteRecyclerView);
        int palette = ((BaseColorAdapter<?, ?>) palettes.getAdapter()).indexOfGuid("shadow_bronze");
        assertTrue(palette > 0);

        // A tap on the palette, then on its pattern: the edit state the stylist renders holds both and the palette's colour.
        tap(palettes, palette);
        tap(room.getView().findViewById(R.id.patternRecyclerView), 0);
        AbstractMakeupState.ColorUnitsState state = room.getDataEditState().getData();
        assertEquals("shadow_bronze", state.getPaletteGuid());
        assertEquals("shadow_lid", state.getPatternGuid());
        assertEquals(1, state.getColors().size());

        // Undo takes the edit back: the room restores its state and its palette selection from the session.
        tapUndo();
        run(3);
        AbstractMakeupState.ColorUnitsState undone = room.getDataEditState().getData();
        assertTrue(undone == null || TextUtils.isEmpty(undone.getPaletteGuid()));
        assertEquals(-1, ((BaseColorAdapter<?, ?>) palettes.getAdapter()).getSelectedPosition());
    }
}
