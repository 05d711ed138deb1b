package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.EyelashesPanel2;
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
 * The eyebrow and eyelash rooms of the editor's makeup menu: each opens from its menu item, lists the built-in
 * item (one test catalogue row: the built-in database is empty), a tap applies it as a history step of the photo,
 * the slider changes it, and the Looks item leaves the room with the pick kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowLashRoomsTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;
    private EditViewActivity editor;

    /** A picked photo opens the editor, as EditViewActivityTest does. */
    @Before
    public void openEditor() throws Exception {
        // A photo 42 left open by a test before (its history, the engine stand-in's buffers) is forgotten first.
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        BeautifierManager.getInstance().releaseBuffersNow();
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

    /** The test rows go, the editor closes, the photo's history and the engine stand-in's buffers go, the consent is forgotten. */
    @After
    public void closeEditor() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='pt1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='pt1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='pal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='cs1'");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        BeautifierManager.getInstance().releaseBuffersNow();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /** One built-in pattern of the mode's tag with its one-colour palette. */
    private static void insertPattern(String tag) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('pt1', ?, '{}', 'DEFAULT', 'EDIT', '{}')", new Object[] {tag});
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount, ColorIntensities) VALUES ('pt1', 'pal1', '', 'DEFAULT', 1, '60')");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('pal1', 'cs1', '1', '{\"def\":\"Brown\"}', 'DEFAULT', ?)", new Object[] {tag});
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('cs1', ?, 'ff402010', '50', 'DEFAULT')", new Object[] {tag});
    }

    /** Runs the main looper. */
    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** The menu's item of the mode is clicked as its cell's click does; the room it opens is returned. */
    private EditingSessionPanel enter(BeautyMode mode) {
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
        return editor.getFeaturePanel();
    }

    /** The list with its position-th cell laid out (a horizontal list). */
    private static RecyclerView list(View list, int position) {
        RecyclerView grid = (RecyclerView) list;
        if (grid.getLayoutManager() == null) {
            grid.setLayoutManager(new LinearLayoutManager(grid.getContext(), RecyclerView.HORIZONTAL, false));
        }
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 200);
        return grid;
    }

    private void tap(View grid, int position) {
        list(grid, position).findViewHolderForAdapterPosition(position).itemView.performClick();
        run(3);
    }

    /** The room's slider dragged to progress and let go, as a finger does. */
    private void drag(EditingSessionPanel panel, int progress) {
        SeekBar bar = panel.getView().findViewById(R.id.seek_bar_unit_1).findViewById(R.id.unitSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        run(3);
    }

    private static SessionState current() {
        return StatusManager.getInstance().getOrCreateSession(42L).getCurrentState();
    }

    /** The state of the editor's last history step (what the engine stand-in applied). */
    private static MakeupState lastStep() {
        return current().getMakeupState();
    }

    /** The menu's first item, Looks, closes the room. */
    private void leave() {
        RecyclerView menu = list(editor.findViewById(R.id.makeupMenu), 0);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        run(3);
        assertNull(editor.getFeaturePanel());
    }

    @Test
    public void theEyebrowItemOpensItsRoomAndAPickedColourAppliesAsAHistoryStep() {
        insertPattern("eye_brow");
        EditingSessionPanel panel = enter(BeautyMode.EYE_BROW);
        assertTrue(String.valueOf(panel), panel instanceof EyebrowsPanel);
        // "none" and the built-in palette; the built-in pattern is listed.
        assertEquals(2, list(panel.getView().findViewById(R.id.colorGridView), 1).getAdapter().getItemCount());
        assertTrue(list(panel.getView().findViewById(R.id.patternGridView), 0).getAdapter().getItemCount() > 0);

        // A tap on the palette: the room's state holds it with its pattern and colour, and so does a new history step.
        SessionState before = current();
        tap(panel.getView().findViewById(R.id.colorGridView), 1);
        assertNotSame(before, current());
        AbstractMakeupState.EyebrowState brow = lastStep().getEyebrowState();
        assertEquals("pal1", brow.getPaletteGuid());
        assertEquals("pt1", brow.getPatternGuid());
        assertEquals(0xff402010, brow.getColors().get(0).getColor());

        // The colour slider sets the colour's intensity in the history.
        drag(panel, 30);
        assertEquals(30, lastStep().getEyebrowState().getColors().get(0).getIntensity());

        // Leaving the room keeps the eyebrow on the photo.
        leave();
        assertEquals("pal1", lastStep().getEyebrowState().getPaletteGuid());
    }

    @Test
    public void theEyelashItemOpensItsRoomAndAPickedLashAndMascaraApplyAsHistorySteps() {
        insertPattern("eye_lash");
        EditingSessionPanel panel = enter(BeautyMode.EYE_LASHES);
        assertTrue(String.valueOf(panel), panel instanceof EyelashesPanel2);
        // With no SKU picked, each list holds "none" and the built-in item: the lash pattern, the mascara palette.
        View lashes = panel.getView().findViewById(R.id.eyelashContainer).findViewById(R.id.itemGridView);
        View mascaras = panel.getView().findViewById(R.id.mascaraContainer).findViewById(R.id.itemGridView);
        assertEquals(2, list(lashes, 1).getAdapter().getItemCount());
        assertEquals(2, list(mascaras, 1).getAdapter().getItemCount());

        // A tap on the lash: a history step holds the eyelash layer with the pattern.
        SessionState before = current();
        tap(lashes, 1);
        assertNotSame(before, current());
        assertEquals("pt1", lastStep().getGeneralSetting(BeautyMode.EYE_LASHES).getPatternId());

        // A tap on the mascara puts its palette and colour on the lash.
        tap(mascaras, 1);
        AbstractMakeupState.MakeupLayer lash = lastStep().getGeneralSetting(BeautyMode.EYE_LASHES);
        assertEquals("pt1", lash.getPatternId());
        assertEquals("pal1", lash.getPaletteId());
        assertEquals(0xff402010, lash.getColors().get(0).getColor());

        // The slider shows with the mascara; the user's slide sets the layer's strength in the history.
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.seek_bar_unit_1).getVisibility());
        drag(panel, 30);
        assertEquals(30, lastStep().getGeneralSetting(BeautyMode.EYE_LASHES).getStrength(), 0);

        // Leaving the room keeps the lash on the photo.
        leave();
        assertEquals("pal1", lastStep().getGeneralSetting(BeautyMode.EYE_LASHES).getPaletteId());
    }
}
