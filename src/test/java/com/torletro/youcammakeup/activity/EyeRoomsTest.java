package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The eye group's rooms, entered from the editor's makeup menu as its cells do: each room lists the catalogue's
 * item (one built-in row, since the built-in database is empty), a tap on it becomes the room's makeup state.
 */
public class EyeRoomsTest extends EditorRoomTestBase {

    @Before
    public void open() throws Exception {
        openEditor();
    }

    @After
    public void deleteRows() {
        deletePattern("eye1", "eyepal1", "eyecs1");
    }

    /** One built-in pattern of the room's type with its one-colour palette. */
    private static void insertPattern(String type) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('eye1', ?, 'Eye', 'DEFAULT', 'EDIT', '{}')", new Object[]{type});
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('eye1', 'eyepal1', '0', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('eyepal1', 'eyecs1', '1', '{}', 'DEFAULT', ?)", new Object[]{type});
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('eyecs1', ?, 'ff804020', '50', 'DEFAULT')", new Object[]{type});
    }

    @Test
    public void aContactLensPickedInTheRoomBecomesItsPatternAndColours() {
        insertPattern("eye_contact");
        enter(BeautyMode.EYE_CONTACT);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeColorPanel);
        EyeColorPanel room = (EyeColorPanel) editor.getFeaturePanel();

        // The list holds the "none" item and the lens.
        assertEquals(2, room.patternGridView.getAdapter().getItemCount());

        // A tap on the lens: its palette is listed and the state the preview hands the stylist holds it.
        tap(room.patternGridView, 1);
        assertEquals(1, room.colorGridView.getAdapter().getItemCount());
        AbstractMakeupState.SizeStrengthState state = room.getOrCreateState();
        assertEquals("eye1", state.getPatternId());
        assertEquals("eyepal1", state.getPaletteId());
        assertEquals(1, state.getColors().size());
    }

    @Test
    public void anEyeShadowPickedInTheRoomBecomesItsPaletteAndPatternAndAnUndoTakesItBack() {
        insertPattern("eye_shadow");
        enter(BeautyMode.EYE_SHADOW);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeShadowPanel);
        EyeShadowPanel room = (EyeShadowPanel) editor.getFeaturePanel();

        // With no brand picked, the colour list holds the built-in pattern's palette (after the "none" row).
        RecyclerView palettes = room.getView().findViewById(R.id.paletteRecyclerView);
        int palette = ((BaseColorAdapter<?, ?>) palettes.getAdapter()).indexOfGuid("eyepal1");
        assertTrue(palette > 0);

        // A tap on the palette, then on its pattern: the edit state the stylist renders holds both and the palette's colour.
        tap(palettes, palette);
        tap(room.getView().findViewById(R.id.patternRecyclerView), 0);
        AbstractMakeupState.ColorUnitsState state = room.getDataEditState().getData();
        assertEquals("eyepal1", state.getPaletteGuid());
        assertEquals("eye1", state.getPatternGuid());
        assertEquals(1, state.getColors().size());

        // Undo takes the edit back: the room restores its state and its palette selection from the session.
        editor.findViewById(R.id.EditViewUndoBtn).performClick();
        run(3);
        AbstractMakeupState.ColorUnitsState undone = room.getDataEditState().getData();
        assertTrue(undone == null || TextUtils.isEmpty(undone.getPaletteGuid()));
        assertEquals(-1, ((BaseColorAdapter<?, ?>) palettes.getAdapter()).getSelectedPosition());
    }
}
