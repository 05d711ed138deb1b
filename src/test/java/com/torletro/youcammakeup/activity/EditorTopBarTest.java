package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;

import org.junit.After;
import org.junit.Test;

/** The editor's own buttons beside the makeup rooms: the manual button, save-my-look, the looks bar's intensity. */
public class EditorTopBarTest extends EditorRoomTestBase {

    @After
    public void deleteRows() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.LookInfo WHERE GUID='tb_look1' OR Source=?", new Object[] {YMKPrimitiveData.SourceType.CUSTOM.name()});
        db.execSQL("DELETE FROM Live.PelneVelInfo WHERE GUID='tb_look1'");
        PreferenceHelper.setShowEditPageFavoriteRedDot(false);
        PreferenceHelper.removeStringSetting("KEY_SAVE_COUNT");
    }

    @Test
    public void theManualButtonClosesTheOpenRoom() throws Exception {
        EditViewActivity editor = openEditor();
        enter(BeautyMode.BLUSH);
        assertTrue(editor.getFeaturePanel() != null);
        editor.findViewById(R.id.EditViewManualBtn).performClick();
        run(3);
        assertNull(editor.getFeaturePanel());
        assertEquals(0, EditViewActivity.getTopToolBar(editor).getState());
    }

    @Test
    public void theSaveLookButtonSavesTheEditAsACustomLook() throws Exception {
        EditViewActivity editor = openEditor();
        int saved = PanelDataCenter.getLocalizedNamesBySource(YMKPrimitiveData.SourceType.CUSTOM).size();
        // An unpaid user's edit with no paid item is not locked: the photo's thumbnail is stored as a custom look.
        editor.findViewById(R.id.saveCustomLookButton).performClick();
        run(10);
        assertEquals(saved + 1, PanelDataCenter.getLocalizedNamesBySource(YMKPrimitiveData.SourceType.CUSTOM).size());
        assertTrue(PreferenceHelper.shouldShowEditPageFavoriteRedDot());
    }

    @Test
    public void theLooksBarsSliderAppliesTheLookAtItsIntensity() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES ('tb_look1', 'DOWNLOAD', 'EDIT')");
        db.execSQL("INSERT INTO Live.PelneVelInfo (GUID, Type) VALUES ('tb_look1', ?)", new Object[]{PanelDataCenter.LookType.NATURAL.getKey()});
        EditViewActivity editor = openEditor();
        tap(editor.findViewById(R.id.makeupMenu), looksPosition(editor.findViewById(R.id.makeupMenu)));
        MakeupLooksBottomToolbar looks = EditViewActivity.getMakeupLooksToolbar(editor);
        MakeupLooksBottomToolbar.onItemTapped(looks, 0);
        run(3);
        drag(looks.requireView(), 30);
        run(3);
        // The slider's release renders the applied look at its value (the stylist's state, which the editor shows).
        assertEquals("tb_look1", StatusManager.getInstance().getDataEditCenter().getLookGuid());
        assertEquals(30, StatusManager.getInstance().getDataEditCenter().getIntensity());
    }

    @Test
    public void theBeautyAgentsCancelGoesBackToItsScreen() throws Exception {
        EditViewActivity editor = openEditor();
        // The beauty agent's start: its target name and the screen to go back to (as EditViewEndJobsTest gives them).
        Intent agent = new Intent("test.BEAUTY_AGENT").putExtra("SOURCE_IMAGE_ID", 7L);
        editor.setIntent(editor.getIntent().putExtra("naviBackTarget", "beautyAgent").putExtra(editor.getString(R.string.BACK_TARGET_INTENT), agent));
        editor.findViewById(R.id.beautyAgentBottomCancelButton).performClick();
        run(1);
        // handleBackNavigation's target branch: the agent's screen again, without a result, and the editor closes.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(agent.getAction(), back.getAction());
        assertTrue(back.getBooleanExtra("is_back_from_edit", false));
        assertFalse(back.hasExtra("SOURCE_IMAGE_ID"));
        assertTrue(editor.isFinishing());
    }
}
