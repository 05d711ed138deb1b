package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.widgetpool.panel.ng.wig.WigPanel;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The editor's hair style item opens the wig room: its list loads, a pick applies, an undo restores the panel, a redo the
 * wig; left with no pick, the room's apply saves the session.
 */
public class WigRoomTest extends EditorRoomTestBase {

    @Test
    public void aWigPickedInTheRoomAppliesAndAnUndoTakesItOff() throws Exception {
        EditViewActivity editor = openEditor();

        // The hair group's style item enters the wig room, as its menu cell's click does.
        enter(BeautyMode.WIG);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof WigPanel);
        WigPanel panel = (WigPanel) editor.getFeaturePanel();

        // Its list holds the "none" item and the built-in wig, its colours the wig's palette.
        assertEquals(2, panel.patternAdapter.getItemCount());
        assertEquals("wig_bob", panel.patternAdapter.getItem(1).getPattern().getGuid());
        assertEquals(1, panel.paletteAdapter.getItemCount());

        // A tap on the wig's cell selects it; the wig setting the apply hands to the stylist holds it.
        tap(panel.patternGrid, 1);
        assertEquals("wig_bob", panel.skuController.getSelectedPattern().getGuid());
        assertEquals("wig_brown", panel.getDataEditState().getWigSetting().paletteId);
        assertEquals("wig_bob", panel.getDataEditState().getWigSetting().patternId);

        // The wig's step lands in the history (the editor's executor saves it) before Undo is tapped, as a user sees it.
        runUntil(() -> lastStep().getWigSetting() != null && "wig_bob".equals(lastStep().getWigSetting().patternId)
                && editor.executor.getActiveCount() == 0 && editor.executor.getQueue().isEmpty());
        // Undo goes back to the photo as it was (no wig): the panel restores its selection from the session, "none".
        tapUndo();
        runUntil(() -> panel.skuController.getSelectedPattern() == SkuUnit.PatternHolder.EMPTY);
        assertSame(SkuUnit.PatternHolder.EMPTY, panel.skuController.getSelectedPattern());
        assertEquals(0, panel.patternAdapter.getSelectedPosition());
        // The tool view's label names no wig.
        assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.toolView).findViewById(R.id.panel_beautify_template_item_name).getVisibility());
        // Redo brings the wig back into the photo's state.
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        run(3);
        assertEquals("wig_bob", lastStep().getWigSetting().patternId);
        assertEquals("wig_bob", panel.skuController.getSelectedPattern().getGuid());
    }

    @Test
    public void leavingTheRoomWithNoWigPickedSavesTheSession() throws Exception {
        openEditor();
        // The save skips a mode saved less than 1.5 s of uptime before; each test's clock starts anew.
        ReflectionHelpers.setStaticField(SessionRestoreUtil.class, "nextDialogTime", 0L);
        enter(BeautyMode.WIG);
        File info = new File(new File(SessionRestoreUtil.Companion.getLatestOriginalPath()).getParentFile(), "info.dat");
        // The entry's own save ends first (on a cold start it is slow): two saves at once share one folder.
        for (int i = 0; i < 50 && !info.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(info.exists());
        info.delete();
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
