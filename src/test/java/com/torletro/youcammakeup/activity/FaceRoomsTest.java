package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.lanmelor.BipaPreferences;
import app.pattern.SelectableAdapter;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.foundation.FaceFoundationPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.lipstick.LipstickPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import facecontour.HighlightPanel;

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
import java.util.ArrayList;

/**
 * The mouth and face rooms of the editor's makeup menu: each menu item opens its room, the room lists the built-in
 * item (one test catalogue row: the built-in database is empty), a tap applies it to the panel's state the editor
 * renders from.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRoomsTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;
    private EditViewActivity editor;

    @Before
    public void openEditor() throws Exception {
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
        editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
    }

    /** The test rows go, the editor closes (its resumed screen must not outlive the test), its history and the consent are forgotten. */
    @After
    public void closeEditor() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID IN ('pt1', 'pt2')");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID IN ('pt1', 'pt2')");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID IN ('pal1', 'pal2')");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID IN ('cs1', 'cs2')");
        db.execSQL("DELETE FROM Live.Sku WHERE skuGuid='brand1'");
        db.execSQL("DELETE FROM Live.SkuItem WHERE skuGuid='brand1'");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The photo's history (a brand's layer set in it) and the engine stand-in's buffer of the photo go too: the
        // next editor of the same photo starts from its own.
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        // The stylist's edit session, which the next editor's first state starts from, goes too (the editor's finish,
        // which releases it, is not run).
        Stylist.getInstance().createEditSession();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /** One built-in pattern of the mode's tag (with its extra data) and its new palette of the given colours (intensities 60, 40). */
    private static void insertPattern(String tag, String extra, String... colors) {
        insertPattern(1, tag, extra, colors);
    }

    /** The same under the ids ptN, palN and csN. */
    private static void insertPattern(int n, String tag, String extra, String... colors) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        int count = colors.length;
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES (?, ?, '{}', 'DEFAULT', 'EDIT', ?)", new Object[] {"pt" + n, tag, extra});
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount, ColorIntensities) VALUES (?, ?, '', 'DEFAULT', ?, ?)",
                new Object[] {"pt" + n, "pal" + n, count, count == 2 ? "60,40" : "60"});
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, isNew, Ext1) VALUES (?, ?, ?, '{}', 'DEFAULT', 1, ?)", new Object[] {"pal" + n, "cs" + n, String.valueOf(count), tag});
        for (String color : colors) {
            db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES (?, ?, ?, '50', 'DEFAULT')", new Object[] {"cs" + n, tag, color});
        }
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** The menu's nth item of the mode is clicked as its cell's click does; the room it opens is returned. */
    private EditingSessionPanel enter(BeautyMode mode, int nth) {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        int seen = 0;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == mode && seen++ == nth) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        return editor.getFeaturePanel();
    }

    /** The room's list of that id, with its position-th cell laid out (the layout's horizontal list). */
    private RecyclerView list(EditingSessionPanel panel, int id, int position) {
        RecyclerView list = panel.getView().findViewById(id);
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL, false));
        }
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list;
    }

    private void tap(EditingSessionPanel panel, int id, int position) {
        list(panel, id, position).findViewHolderForAdapterPosition(position).itemView.performClick();
        run(3);
    }

    /** The room's intensity slider dragged to progress and let go, as a finger does. */
    private void drag(EditingSessionPanel panel, int unit, int progress) {
        SeekBar bar = panel.getView().findViewById(unit).findViewById(R.id.unitSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        run(3);
    }

    @Test
    public void theLipstickItemOpensItsRoomAndAPickedColourAppliesWithItsPattern() {
        insertPattern("lipstick", "{\"lipstick_type\":\"thick\"}", "ff804020");
        EditingSessionPanel panel = enter(BeautyMode.LIP_STICK, 0);
        assertTrue(String.valueOf(panel), panel instanceof LipstickPanel);
        // "none" and the built-in pattern's palette; "none" stands selected, with the built-in pattern listed.
        assertEquals(2, list(panel, R.id.colorGridView, 1).getAdapter().getItemCount());
        assertEquals(0, ((SelectableAdapter<?>) list(panel, R.id.colorGridView, 0).getAdapter()).getSelectedPosition());
        assertEquals(1, list(panel, R.id.patternGridView, 0).getAdapter().getItemCount());

        tap(panel, R.id.colorGridView, 1);
        AbstractMakeupState.FenveBexLayer lipstick = panel.getDataEditState().getLipstickState();
        assertEquals("pal1", lipstick.getPaletteGuid());
        assertEquals("pt1", lipstick.getPatternGuid());
        assertEquals(0xff804020, lipstick.getColors().get(0).getColor());

        // The intensity slider, dragged and let go, sets the lipstick's intensity.
        drag(panel, R.id.seek_bar_unit_1, 80);
        assertEquals(80, panel.getDataEditState().getLipstickState().getIntensity());

        // The menu's Looks item closes the room.
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1000, 200);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        run(3);
        assertNull(editor.getFeaturePanel());
        assertEquals(MakeupMode.LOOKS, StatusManager.getInstance().getMakeupMode());
    }

    /**
     * Two steps, a skin tone and then a lipstick (a room's own picks merge into its one step): the undo button takes
     * them back one by one to the photo as it was, and redo brings the tone back, each state with its buffer.
     */
    @Test
    public void aSkinToneAndALipstickUndoOneByOneAndRedo() {
        insertPattern("skin_toner", "{}", "ff804020");
        insertPattern(2, "lipstick", "{\"lipstick_type\":\"thick\"}", "ff804020");
        SessionManager history = StatusManager.getInstance().getOrCreateSession(42L);
        tap(enter(BeautyMode.SKIN_TONER, 0), R.id.colorGridView, 1);
        EditingSessionPanel lipstick = enter(BeautyMode.LIP_STICK, 0);
        assertEquals(2, list(lipstick, R.id.colorGridView, 1).getAdapter().getItemCount());
        tap(lipstick, R.id.colorGridView, 1);
        View undo = editor.findViewById(R.id.EditViewUndoBtn);
        View redo = editor.findViewById(R.id.EditViewRedoBtn);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        run(3);
        assertEquals("pal1", history.getCurrentState().getMakeupState().getFoundationLayer().paletteId);
        assertNull(history.getCurrentState().getMakeupState().getLipstickState());
        undo.performClick();
        run(3);
        assertFalse(history.canUndo());
        // Nothing is left to undo: the undo button is off, redo is on.
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        assertNull(history.getCurrentState().getMakeupState().getFoundationLayer());
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        run(3);
        assertEquals("pal1", history.getCurrentState().getMakeupState().getFoundationLayer().paletteId);
        assertEquals(64L, history.getCurrentState().getImageBuffer().getWidth());
    }

    /** The lipstick room, left for another room and entered again, lists its colours again and a pick there applies. */
    @Test
    public void theLipstickRoomReenteredFromAnotherRoomListsItsColoursAndAPickApplies() {
        insertPattern("lipstick", "{\"lipstick_type\":\"thick\"}", "ff804020");
        tap(enter(BeautyMode.LIP_STICK, 0), R.id.colorGridView, 1);
        enter(BeautyMode.SKIN_TONER, 0);
        EditingSessionPanel panel = enter(BeautyMode.LIP_STICK, 0);
        assertTrue(String.valueOf(panel), panel instanceof LipstickPanel);
        assertEquals(1, ((SelectableAdapter<?>) list(panel, R.id.colorGridView, 1).getAdapter()).getSelectedPosition());
        assertEquals(0, ((SelectableAdapter<?>) list(panel, R.id.patternGridView, 0).getAdapter()).getSelectedPosition());
        tap(panel, R.id.colorGridView, 0);
        assertEquals("none", panel.getDataEditState().getLipstickState().getPaletteGuid());
        tap(panel, R.id.colorGridView, 1);
        assertEquals("pal1", panel.getDataEditState().getLipstickState().getPaletteGuid());
    }

    @Test
    public void theSkinToneItemOpensItsRoomAndAPickedToneApplies() {
        insertPattern("skin_toner", "{}", "ff804020");
        EditingSessionPanel panel = enter(BeautyMode.SKIN_TONER, 0);
        assertTrue(String.valueOf(panel), panel instanceof FaceFoundationPanel);
        assertEquals(2, list(panel, R.id.colorGridView, 1).getAdapter().getItemCount());

        tap(panel, R.id.colorGridView, 1);
        // The tap also dismisses the new tone's "new" mark, which is kept with the palette.
        try (android.database.Cursor row = DatabaseHelper.getDatabase().rawQuery("SELECT Ext4 FROM Live.PaletteInfo WHERE GUID='pal1'", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("false", row.getString(0));
        }
        AbstractMakeupState.FoundationState tone = panel.getDataEditState().getFoundationLayer();
        assertEquals("pal1", tone.paletteId);
        assertEquals(0xff804020, tone.getColors().get(0).getColor());

        // The intensity slider, dragged and let go, sets the tone's intensity.
        drag(panel, R.id.seek_bar_unit_1, 70);
        assertEquals(70, FaceFoundationPanel.intensityOf(panel.getDataEditState().getFoundationLayer()));
    }

    @Test
    public void theContourAndHighlightItemsOpenTheirRoomsAndAPaletteWithAPatternApplies() {
        insertPattern("face_contour_pattern", "{}", "ff804020", "ff402010");
        EditingSessionPanel panel = enter(BeautyMode.FACE_CONTOUR, 0);
        assertTrue(String.valueOf(panel), panel instanceof FaceContourPanel && !(panel instanceof HighlightPanel));
        // "none", the palette's header and its colours; "none" and the pattern.
        assertEquals(3, list(panel, R.id.paletteRecyclerView, 1).getAdapter().getItemCount());
        assertEquals(2, list(panel, R.id.patternRecyclerView, 1).getAdapter().getItemCount());

        tap(panel, R.id.paletteRecyclerView, 1);
        tap(panel, R.id.patternRecyclerView, 1);
        AbstractMakeupState.OverlayLayer contour = panel.getDataEditState().getOverlayLayer();
        assertEquals("pal1", contour.paletteId);
        assertEquals("pt1", contour.patternId);
        assertEquals(2, contour.getColors().size());
        // Its slider sets the contour colour's intensity.
        drag(panel, R.id.seek_bar_unit_2, 30);
        contour = panel.getDataEditState().getOverlayLayer();
        assertEquals(30, contour.getColors().get(contour.getColorIndex()).getIntensity());

        // The highlight item opens the highlight room over the same catalogue.
        panel = enter(BeautyMode.FACE_CONTOUR, 1);
        assertTrue(String.valueOf(panel), panel instanceof HighlightPanel);
        tap(panel, R.id.paletteRecyclerView, 1);
        tap(panel, R.id.patternRecyclerView, 1);
        AbstractMakeupState.OverlayLayer highlight = panel.getDataEditState().getHighlight();
        assertEquals("pal1", highlight.paletteId);
        assertEquals("pt1", highlight.patternId);
        drag(panel, R.id.seek_bar_unit_1, 20);
        highlight = panel.getDataEditState().getHighlight();
        assertEquals(20, highlight.getColors().get(highlight.getColorIndex()).getIntensity());
    }

    /** A pick in the contour room, and then one in the highlight room, is a history step that undo takes back. */
    @Test
    public void aContourPickAndAHighlightPickEachMakeAStepThatUndoTakesBack() {
        insertPattern("face_contour_pattern", "{}", "ff804020", "ff402010");
        SessionManager history = StatusManager.getInstance().getOrCreateSession(42L);
        for (int room = 0; room < 2; room++) {
            EditingSessionPanel panel = enter(BeautyMode.FACE_CONTOUR, room);
            tap(panel, R.id.paletteRecyclerView, 1);
            tap(panel, R.id.patternRecyclerView, 1);
            AbstractMakeupState state = history.getCurrentState().getMakeupState();
            assertEquals("pt1", (room == 0 ? state.getOverlayLayer() : state.getHighlight()).patternId);
            editor.findViewById(R.id.EditViewUndoBtn).performClick();
            run(3);
            assertFalse(history.canUndo());
            assertNull(room == 0 ? history.getCurrentState().getMakeupState().getOverlayLayer() : history.getCurrentState().getMakeupState().getHighlight());
        }
    }

    /**
     * A brand's contour and highlight on the photo (a downloaded SKU whose item is the palette): the room opens on that
     * SKU, and its palette's header cell, bound on the main thread, shows the item's long name.
     */
    @Test
    public void aBrandsContourOnThePhotoOpensItsRoomWithItsPaletteUnderItsName() {
        insertPattern("face_contour_pattern", "{}", "ff804020", "ff402010");
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.Sku (skuGuid, name, longName, vendor, featureType, featureSubtype, language, info, extraInfo, subItems, sourceType)"
                + " VALUES ('brand1', 'Series', 'Series', 'Brand', ?, '', 'en_US', '{}', '{}', '[]', 'DOWNLOAD')", new Object[] {BeautyMode.FACE_CONTOUR.getFeatureType().toString()});
        db.execSQL("INSERT INTO Live.SkuItem (itemGuid, skuGuid, language, sourceType, itemThumbnailPath, itemThumbnailIndexedPath, displayColorList, itemName, itemLongName)"
                + " VALUES ('pal1', 'brand1', 'en_US', 'DOWNLOAD', '', '', '', 'Sand', 'Sand Glow')");
        SkuMetadata sku = Single.fromCallable(() -> SkuManager.createDefaultSkuFlow().getSkuInfoByGuid("brand1").getMetadata())
                .subscribeOn(Schedulers.io()).blockingGet();
        AbstractMakeupState onPhoto = StatusManager.getInstance().getOrCreateSession(42L).getCurrentState().getMakeupState();
        onPhoto.setOverlayLayer(new AbstractMakeupState.OverlayLayer(sku, "pt1", "pal1", new ArrayList<>(), 50, 50, 0, 0));
        onPhoto.setGlossState(new AbstractMakeupState.OverlayLayer(sku, "pt1", "pal1", new ArrayList<>(), 50, 50, 0, 0));

        EditingSessionPanel panel = enter(BeautyMode.FACE_CONTOUR, 0);
        TextView name = list(panel, R.id.paletteRecyclerView, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemName);
        assertEquals("Sand Glow", name.getText().toString());
    }
}
