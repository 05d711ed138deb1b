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
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor.EyeColorPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.After;
import org.junit.Before;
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

/**
 * The eye group's rooms, entered from the editor's makeup menu as its cells do: each room lists the catalogue's
 * item (one built-in row, since the built-in database is empty), a tap on it becomes the room's makeup state.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeRoomsTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;
    private EditViewActivity editor;

    /** A picked photo opens the editor, as EditViewActivityTest does. */
    @Before
    public void openEditor() throws Exception {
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
        editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
    }

    /** The catalogue rows go, the editor closes (its resumed screen must not outlive the test), the consent is forgotten. */
    @After
    public void closeEditor() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='eye1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='eye1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='eyepal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='eyecs1'");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The eye shadow room's first apply leaves the photo's buffer as the engine's source; an image change drops it,
        // and the next test opens the same photo id.
        BeautifierManager.getInstance().releaseBuffersNow();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /** Runs the main looper. */
    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** One built-in pattern of the room's type with its one-colour palette. */
    private static void insertPattern(String type) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('eye1', ?, 'Eye', 'DEFAULT', 'EDIT', '{}')", new Object[]{type});
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('eye1', 'eyepal1', '0', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('eyepal1', 'eyecs1', '1', '{}', 'DEFAULT', ?)", new Object[]{type});
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('eyecs1', ?, 'ff804020', '50', 'DEFAULT')", new Object[]{type});
    }

    /** The eye group's item of the mode enters its room, as its menu cell's click does. */
    private void enter(BeautyMode mode) {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == mode) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
    }

    private void tap(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 200);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(3);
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
