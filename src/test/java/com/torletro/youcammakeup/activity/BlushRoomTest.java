package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPatternAdapter;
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
 * The editor's blush room, entered from the makeup menu as its cell does: it lists the catalogue's blush (one
 * built-in row, since the built-in database holds none), a pick becomes the state's blush layer and a history step
 * of the engine stand-in, and the slider sets its intensity.
 */
@RunWith(RobolectricTestRunner.class)
public class BlushRoomTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;
    private EditViewActivity editor;

    /**
     * A picked photo opens the editor, as EditViewActivityTest does. An editor of the same photo before may have left
     * its buffer as the engine's source (only an image change drops it); it goes first.
     */
    @Before
    public void openEditor() throws Exception {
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

    /** The catalogue rows go, the editor closes, the photo's history and buffer and the consent are forgotten. */
    @After
    public void closeEditor() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='blush1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='blush1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='blushpal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='blushcs1'");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        BeautifierManager.getInstance().releaseBuffersNow();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** The list's cell at position, laid out, is tapped. */
    private void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(3);
    }

    /** The blush layer of the photo's current history step. */
    private static AbstractMakeupState.MakeupLayer lastStep() {
        return StatusManager.getInstance().getOrCreateSession(42L).getCurrentState().getMakeupState().getGeneralSetting(BeautyMode.BLUSH);
    }

    @Test
    public void aBlushPickedInTheRoomBecomesAHistoryStepAndTheSliderSetsItsIntensity() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, ThumbPath, Source, SupportMode, ExtraData) VALUES ('blush1', 'blush', '{\"def\":\"Soft\"}', '/blush1.png', 'DEFAULT', 'EDIT', '{}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('blush1', 'blushpal1', '', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('blushpal1', 'blushcs1', '1', '{\"def\":\"Rose\"}', 'DEFAULT', 'blush')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('blushcs1', 'blush', 'ffe08080', '60', 'DEFAULT')");

        // The face group's blush item opens the room, as its menu cell's click does.
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == BeautyMode.BLUSH) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        EditingSessionPanel room = editor.getFeaturePanel();
        assertTrue(String.valueOf(room), room instanceof BlushPanel);

        // "none" and the palette; the pattern.
        RecyclerView palettes = room.getView().findViewById(R.id.colorGridView);
        RecyclerView patterns = room.getView().findViewById(R.id.patternGridView);
        assertEquals(2, palettes.getAdapter().getItemCount());
        assertEquals(1, patterns.getAdapter().getItemCount());

        // The cells carry the catalogue's names and the pattern's thumbnail.
        assertEquals("Rose", ((BlushPaletteAdapter) palettes.getAdapter()).getItem(1).getName());
        BlushPatternAdapter.PatternItem cell = ((BlushPatternAdapter) patterns.getAdapter()).getItem(0);
        assertEquals("Soft", cell.getLocalizedText());
        assertEquals("/blush1.png", cell.getThumbnail());

        // A tap on the palette: with its pattern and colour it is the state's blush and the engine's history step.
        SessionState before = StatusManager.getInstance().getOrCreateSession(42L).getCurrentState();
        tap(palettes, 1);
        AbstractMakeupState.MakeupLayer blush = room.getDataEditState().getBaseLayer();
        assertEquals("blushpal1", blush.getPaletteId());
        assertEquals("blush1", blush.getPatternId());
        assertEquals(0xffe08080, blush.getColors().get(0).getColor());
        assertNotSame(before, StatusManager.getInstance().getOrCreateSession(42L).getCurrentState());
        assertEquals("blushpal1", lastStep().getPaletteId());

        // The slider, dragged and let go, sets the blush's intensity in a new step.
        SeekBar bar = room.getView().findViewById(R.id.seek_bar_unit_1).findViewById(R.id.unitSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        listener.onProgressChanged(bar, 30, true);
        listener.onStopTrackingTouch(bar);
        run(3);
        assertEquals(30, room.getDataEditState().getBaseLayer().getIntensity());
        assertEquals(30, lastStep().getIntensity());
    }
}
