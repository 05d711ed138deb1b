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
    public void eachEyeShadowPalettePickedAroundThePatternIsAStepWithItAndAnUndoTakesTheLastBack() {
        enter(BeautyMode.EYE_SHADOW);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeShadowPanel);
        EyeShadowPanel room = (EyeShadowPanel) editor.getFeaturePanel();

        // With no brand picked, the colour list holds the "none" row, then each of the built-in pattern's palettes as
        // its title cell followed by its colour cell.
        RecyclerView palettes = room.getView().findViewById(R.id.paletteRecyclerView);
        int bronze = ((BaseColorAdapter<?, ?>) palettes.getAdapter()).indexOfGuid("shadow_bronze");
        int plum = ((BaseColorAdapter<?, ?>) palettes.getAdapter()).indexOfGuid("shadow_plum");
        assertTrue(bronze > 0 && plum > bronze + 1);

        // Bronze's colour cell, then the pattern; then plum's colour cell, whose reloaded pattern list keeps the pattern
        // picked; then bronze's title cell: each pick's step holds its palette, its colour and the pattern.
        tap(palettes, bronze + 1);
        tap(room.getView().findViewById(R.id.patternRecyclerView), 0);
        assertStepHolds("shadow_bronze");
        tap(palettes, plum + 1);
        assertStepHolds("shadow_plum");
        tap(palettes, bronze);
        assertStepHolds("shadow_bronze");

        // Undo takes the room's step back: the room restores its state and its palette selection from the session.
        tapUndo();
        run(3);
        AbstractMakeupState.ColorUnitsState undone = room.getDataEditState().getData();
        assertTrue(undone == null || TextUtils.isEmpty(undone.getPaletteGuid()));
        assertEquals(-1, ((BaseColorAdapter<?, ?>) palettes.getAdapter()).getSelectedPosition());
    }

    @Test
    public void theEyeShadowRoomEnteredAgainKeepsAndSelectsTheWornPaletteAndPatternThroughUndoAndRedo() {
        enter(BeautyMode.EYE_SHADOW);
        RecyclerView palettes = editor.getFeaturePanel().getView().findViewById(R.id.paletteRecyclerView);
        int bronze = ((BaseColorAdapter<?, ?>) palettes.getAdapter()).indexOfGuid("shadow_bronze");
        int plum = ((BaseColorAdapter<?, ?>) palettes.getAdapter()).indexOfGuid("shadow_plum");
        tap(palettes, bronze + 1);
        tap(editor.getFeaturePanel().getView().findViewById(R.id.patternRecyclerView), 0);
        assertStepHolds("shadow_bronze");
        int bronzeColor = lastStep().getData().getColors().get(0).getColor();

        // Left for the looks bar and entered again with no tap: the room keeps the worn eye shadow and frames its cell.
        leave();
        enter(BeautyMode.EYE_SHADOW);
        palettes = editor.getFeaturePanel().getView().findViewById(R.id.paletteRecyclerView);
        assertStepHolds("shadow_bronze");
        assertEquals(bronzeColor, lastStep().getData().getColors().get(0).getColor());
        assertTrue(((BaseColorAdapter<?, ?>) palettes.getAdapter()).isSelected(bronze + 1));
        assertTrue(list(palettes, bronze + 1).findViewHolderForAdapterPosition(bronze + 1).itemView.isSelected());
        leave();
        assertEquals("shadow_bronze", current().getMakeupState().getGeneralSetting(BeautyMode.EYE_SHADOW).getPaletteId());

        // A plum tap keeps the pattern and merges into the eye shadow's step; Undo takes the step back, Redo brings plum
        // with its cell selected.
        enter(BeautyMode.EYE_SHADOW);
        palettes = editor.getFeaturePanel().getView().findViewById(R.id.paletteRecyclerView);
        tap(palettes, plum + 1);
        assertStepHolds("shadow_plum");
        int plumColor = lastStep().getData().getColors().get(0).getColor();
        assertTrue(plumColor != bronzeColor);
        tapUndo();
        runUntil(() -> lastStep() == null || lastStep().getData() == null || TextUtils.isEmpty(lastStep().getData().getPaletteGuid()));
        assertTrue(lastStep() == null || lastStep().getData() == null || TextUtils.isEmpty(lastStep().getData().getPaletteGuid()));
        runUntil(() -> !editor.getThrottler().isLocked() && editor.findViewById(R.id.EditViewRedoBtn).isEnabled());
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        assertStepHolds("shadow_plum");
        assertEquals(plumColor, lastStep().getData().getColors().get(0).getColor());
        RecyclerView redone = editor.getFeaturePanel().getView().findViewById(R.id.paletteRecyclerView);
        runUntil(() -> ((BaseColorAdapter<?, ?>) redone.getAdapter()).isSelected(plum + 1));
        assertTrue(((BaseColorAdapter<?, ?>) redone.getAdapter()).isSelected(plum + 1));
    }

    /** The editor's last step comes to hold the eye shadow palette, one colour and the pattern. */
    private void assertStepHolds(String palette) {
        runUntil(() -> lastStep() != null && lastStep().getData() != null
                && palette.equals(lastStep().getData().getPaletteGuid()) && "shadow_lid".equals(lastStep().getData().getPatternGuid()));
        AbstractMakeupState.ColorUnitsState step = lastStep().getData();
        assertEquals(palette, step.getPaletteGuid());
        assertEquals("shadow_lid", step.getPatternGuid());
        assertEquals(1, step.getColors().size());
    }
}
