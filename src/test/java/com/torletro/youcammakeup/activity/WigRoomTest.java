package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.widgetpool.panel.ng.wig.WigPanel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The editor's hair style item opens the wig room: its list loads, a pick applies, an undo restores the panel, a redo the
 * wig; left with no pick, the room's apply saves the session.
 */
public class WigRoomTest extends EditorRoomTestBase {

    @After
    public void deleteRows() {
        deletePattern("wig1", "pal1", "cs1");
    }

    @Test
    public void aWigPickedInTheRoomAppliesAndAnUndoTakesItOff() throws Exception {
        EditViewActivity editor = openEditor();

        // The built-in database holds no wig: one built-in wig pattern with its one-colour palette.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('wig1', 'wig', 'Bob', 'DEFAULT', 'EDIT', '{}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('wig1', 'pal1', '0', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('pal1', 'cs1', '1', '{}', 'DEFAULT', 'wig')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('cs1', 'wig', 'ff804020', '50', 'DEFAULT')");

        // The hair group's style item enters the wig room, as its menu cell's click does.
        enter(BeautyMode.WIG);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof WigPanel);
        WigPanel panel = (WigPanel) editor.getFeaturePanel();

        // Its list holds the "none" item and the wig, its colours the wig's palette.
        assertEquals(2, panel.patternAdapter.getItemCount());
        assertEquals("wig1", panel.patternAdapter.getItem(1).getPattern().getGuid());
        assertEquals(1, panel.paletteAdapter.getItemCount());

        // A tap on the wig's cell selects it; the wig setting the apply hands to the stylist holds it.
        tap(panel.patternGrid, 1);
        assertEquals("wig1", panel.skuController.getSelectedPattern().getGuid());
        assertEquals("pal1", panel.getDataEditState().getWigSetting().paletteId);
        assertEquals("wig1", panel.getDataEditState().getWigSetting().patternId);

        // Undo goes back to the photo as it was (no wig): the panel restores its selection from the session, "none".
        editor.findViewById(R.id.EditViewUndoBtn).performClick();
        run(3);
        assertSame(SkuUnit.PatternHolder.EMPTY, panel.skuController.getSelectedPattern());
        assertEquals(0, panel.patternAdapter.getSelectedPosition());
        // The tool view's label names no wig.
        assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.toolView).findViewById(R.id.panel_beautify_template_item_name).getVisibility());
        // Redo brings the wig back into the photo's state.
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        run(3);
        assertEquals("wig1", lastStep().getWigSetting().patternId);
        assertEquals("wig1", panel.skuController.getSelectedPattern().getGuid());
    }

    @Test
    public void leavingTheRoomWithNoWigPickedSavesTheSession() throws Exception {
        openEditor();
        enter(BeautyMode.WIG);
        File info = new File(new File(SessionRestoreUtil.Companion.getLatestOriginalPath()).getParentFile(), "info.dat");
        info.delete();
        // The save skips a mode saved less than 1.5 s of uptime before; each test's clock starts anew.
        ReflectionHelpers.setStaticField(SessionRestoreUtil.class, "nextDialogTime", 0L);
        try {
            // The leave's apply saves the session in the background: its images, then its look's effects as its info.
            leave();
            for (int i = 0; i < 50 && !info.exists(); i++) {
                Thread.sleep(100);
                run(1);
            }
            assertTrue(info.exists());
        } finally {
            ReflectionHelpers.setStaticField(SessionRestoreUtil.class, "nextDialogTime", 0L);
        }
    }
}
