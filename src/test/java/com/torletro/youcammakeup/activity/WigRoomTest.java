package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.wig.WigPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The editor's hair style item opens the wig room: its list loads, a pick applies, an undo restores the panel, a redo the wig. */
@RunWith(RobolectricTestRunner.class)
public class WigRoomTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;

    /** The wig rows go, the editor closes (its resumed screen must not outlive the test), its history and buffer go, the consent is forgotten. */
    @After
    public void closeEditor() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='wig1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='wig1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='pal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='cs1'");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void aWigPickedInTheRoomAppliesAndAnUndoTakesItOff() throws Exception {
        // A picked photo opens the editor, as EditViewActivityTest does.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        picker.launchEditView(42L);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        EditViewActivity editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());

        // The built-in database holds no wig: one built-in wig pattern with its one-colour palette.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('wig1', 'wig', 'Bob', 'DEFAULT', 'EDIT', '{}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('wig1', 'pal1', '0', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('pal1', 'cs1', '1', '{}', 'DEFAULT', 'wig')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('cs1', 'wig', 'ff804020', '50', 'DEFAULT')");

        // The hair group's style item enters the wig room, as its menu cell's click does.
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == BeautyMode.WIG) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof WigPanel);
        WigPanel panel = (WigPanel) editor.getFeaturePanel();

        // Its list holds the "none" item and the wig, its colours the wig's palette.
        assertEquals(2, panel.patternAdapter.getItemCount());
        assertEquals("wig1", panel.patternAdapter.getItem(1).getPattern().getGuid());
        assertEquals(1, panel.paletteAdapter.getItemCount());

        // A tap on the wig's cell selects it; the wig setting the apply hands to the stylist holds it.
        RecyclerView grid = panel.patternGrid;
        grid.scrollToPosition(1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 200);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        run(3);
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
        assertEquals("wig1", StatusManager.getInstance().getOrCreateSession(42L).getCurrentState().getMakeupState().getWigSetting().patternId);
        assertEquals("wig1", panel.skuController.getSelectedPattern().getGuid());
    }
}
