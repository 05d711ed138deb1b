/*
 * Checks the editor's looks bar on a drawn portrait through five scenarios. A built-in look writes
 * its lipstick into the makeup state, and a saved custom look is listed in the user's mode. Rows
 * added to the Live tables fix the bar's order, a look tap forms an undoable step whose guid
 * reaches the result page, and a saved look stays reachable through the bar's tabs after another
 * edit. Tests that save a look or insert rows undo this in finally blocks, so each test starts
 * from the built-in looks alone.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;


import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;

import looks.LooksImageAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's looks bar on a picked portrait, entered from the menu's Looks. The screen it ends on is drawn to a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooksBarTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void aBuiltInLookAppliesItsLipstickToTheEditorsState() throws Exception {
        openEditor();
        looksBar();
        touchLook("look_day");
        draw("looks-bar-day");
        AbstractMakeupState.FenveBexLayer lipstick = StatusManager.getInstance().getMakeupState().getLipstickState();
        assertEquals("look_day", StatusManager.getInstance().getMakeupState().getLookGuid());
        assertEquals("lip_full", lipstick.getPatternId());
        assertEquals("lip_pink", lipstick.getPaletteId());
        // A delta of 0f requires the strength to be exactly 60, with no rounding allowed.
        assertEquals(60f, lipstick.getStrength(), 0f);
    }

    @Test
    public void aSavedLookShowsAmongTheUsersLooks() throws Exception {
        openEditor();
        // Picking colour cell 1 in the lipstick room gives the edit something to save; run(5)
        // after the save click lets the save finish before the favourites are read.
        tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
        editor.findViewById(R.id.saveCustomLookButton).performClick();
        run(5);
        // blockingGet waits for the favourites query; index 0 is the new look only because the
        // saving tests each delete theirs, so the list starts empty.
        String saved = PanelDataCenter.getFavoriteLookGuids().blockingGet().get(0);
        try {
            LooksImageAdapter<?> bar = looksBar();
            draw("looks-bar-my-looks");
            assertEquals(LooksImageAdapter.MY_LOOK_MODE, bar.currentMode);
            assertTrue(bar.indexOfGuid(saved) >= 0);
        } finally {
            // The user's looks go back to none for the next test.
            PanelDataCenter.deleteLook(saved, true);
        }
    }

    @Test
    public void theBuiltInLooksFollowTheOthersOnceEachWithoutTheLiveThumbnailLook() throws Exception {
        // A downloaded natural look, one that is built in as well, and the live thumbnail's look.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Only the rows added here are taken out at the end: the built-in look_party stays.
        long lastLook = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(rowid), 0) FROM Live.LookInfo", null);
        // IFNULL turns an empty table's null maximum into 0, so the cleanup's rowid > 0 still
        // removes every inserted row.
        long lastType = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(rowid), 0) FROM Live.PelneVelInfo", null);
        // Each pair is a GUID and its Source; every look gets a row in both tables, so each is
        // typed NATURAL and reaches the natural list.
        for (String[] look : new String[][] {{"look_down", "DOWNLOAD"}, {"look_party", "DOWNLOAD"}, {"thumb_live_1", "DEFAULT"}}) {
            db.execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES (?, ?, 'EDIT')", new Object[] {look[0], look[1]});
            db.execSQL("INSERT INTO Live.PelneVelInfo (GUID, Type) VALUES (?, ?)", new Object[] {look[0], PanelDataCenter.LookType.NATURAL.getKey()});
        }
        try {
            openEditor();
            LooksImageAdapter<?> bar = looksBar();
            draw("looks-bar-order");
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < bar.getItemCount(); i++) {
                listed.add(bar.getGuidAt(i));
            }
            // Expected order: the downloaded look_down, then look_party just once although it has
            // a download row and is built in, then the built-in look_day; thumb_live_1 never
            // appears.
            assertEquals(Arrays.asList("look_down", "look_party", "look_day"), listed);
        } finally {
            // Deleting only rowids above the maxima read before the inserts removes exactly this
            // test's rows, even after a failed assertion.
            db.execSQL("DELETE FROM Live.LookInfo WHERE rowid > ?", new Object[] {lastLook});
            db.execSQL("DELETE FROM Live.PelneVelInfo WHERE rowid > ?", new Object[] {lastType});
        }
    }

    @Test
    public void aLookTapIsAStepThatUndoTakesBackAndTheResultPageNamesTheLook() throws Exception {
        openEditor();
        looksBar();
        touchLook("look_day");
        // The makeup state can be null and the step can land later, so the wait checks both before
        // the step is read.
        runUntil(() -> current().getMakeupState() != null && "look_day".equals(lastStep().getLookGuid()));
        assertEquals("look_day", lastStep().getLookGuid());

        // Save hands the result page the applied look.
        run(1);
        // The result page is started after posted work, so the loop runs up to ten rounds until
        // the editor's shadow records an intent; if none comes, result stays null and the next
        // line fails with a NullPointerException.
        editor.findViewById(R.id.topToolBarExportBtn).performClick();
        Intent result = null;
        for (int i = 0; i < 10 && result == null; i++) {
            run(1);
            result = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("look_day", result.getStringExtra("result_page_look_id"));

        // Undo takes the look's step back.
        tapUndo();
        runUntil(() -> !"look_day".equals(lastStep().getLookGuid()));
        assertFalse("look_day".equals(lastStep().getLookGuid()));
    }

    @Test
    public void aSavedLookStaysReachableThroughTheBarsTabAfterAnotherEdit() throws Exception {
        openEditor();
        tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
        editor.findViewById(R.id.saveCustomLookButton).performClick();
        run(5);
        String saved = PanelDataCenter.getFavoriteLookGuids().blockingGet().get(0);
        try {
            // Another edit after the save; in the bar, the tab row's Natural tab shows the built-in looks.
            tap(enter(BeautyMode.EYE_CONTACT), R.id.patternGridView, 1);
            LooksImageAdapter<?> bar = looksBar();
            editor.findViewById(R.id.looksTabNatural).performClick();
            run(2);
            assertEquals(LooksImageAdapter.NATURAL_MODE, bar.currentMode);
            // In the natural mode the custom look's guid is absent, so indexOfGuid returns a
            // negative index.
            assertTrue(bar.indexOfGuid(saved) < 0);
            // Its My looks tab lists the saved look.
            View myLooks = editor.findViewById(R.id.looksTabMyLooks);
            draw("looks-bar-tabs");
            float dp = myLooks.getResources().getDisplayMetrics().density;
            // At density 2 the tab must be at least 96 px tall, and it also needs a non-zero width
            // to be tapped.
            assertTrue(myLooks.isShown() && myLooks.getHeight() >= 48 * dp && myLooks.getWidth() > 0);
            myLooks.performClick();
            run(2);
            assertEquals(LooksImageAdapter.MY_LOOK_MODE, bar.currentMode);
            // Besides the adapter's mode, the tab itself must be marked selected, so the tab row
            // shows which list is open.
            assertTrue(myLooks.isSelected());
            assertTrue(bar.indexOfGuid(saved) >= 0);
        } finally {
            PanelDataCenter.deleteLook(saved, true);
        }
    }
}
