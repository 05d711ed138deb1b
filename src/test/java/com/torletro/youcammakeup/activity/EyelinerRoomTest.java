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
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPatternAdapter;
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
 * The editor's eye liner room, entered from the makeup menu as its cell does: it lists the catalogue's eye liner
 * (one built-in row, since the built-in database holds none), a pick becomes the state's eye liner layer and a
 * history step of the engine stand-in, the slider sets its intensity, and the room opened again shows the pick.
 */
@RunWith(RobolectricTestRunner.class)
public class EyelinerRoomTest {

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
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='liner1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='liner1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='linerpal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='linercs1'");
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

    /** The eye liner layer of the photo's current history step. */
    private static AbstractMakeupState.MakeupLayer lastStep() {
        return StatusManager.getInstance().getOrCreateSession(42L).getCurrentState().getMakeupState().getGeneralSetting(BeautyMode.EYE_LINES);
    }

    /** The makeup menu's eye liner item opens the room, as its menu cell's click does. */
    private EditingSessionPanel openRoom() {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == BeautyMode.EYE_LINES) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        EditingSessionPanel room = editor.getFeaturePanel();
        assertTrue(String.valueOf(room), room instanceof EyelinerPanel);
        return room;
    }

    @Test
    public void anEyeLinerPickedInTheRoomBecomesAHistoryStepAndTheSliderSetsItsIntensity() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, ThumbPath, Source, SupportMode, ExtraData) VALUES ('liner1', 'eye_line', '{\"def\":\"Wing\"}', '/liner1.png', 'DEFAULT', 'EDIT', '{}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount) VALUES ('liner1', 'linerpal1', '', 'DEFAULT', 1)");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('linerpal1', 'linercs1', '1', '{\"def\":\"Black\"}', 'DEFAULT', 'eye_line')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('linercs1', 'eye_line', 'ff202020', '60', 'DEFAULT')");

        // "none" and the pattern; the pattern's palette. "none" is picked while the state has no eye liner.
        EditingSessionPanel room = openRoom();
        RecyclerView patterns = room.getView().findViewById(R.id.patternGridView);
        RecyclerView palettes = room.getView().findViewById(R.id.colorGridView);
        assertEquals(2, patterns.getAdapter().getItemCount());
        assertEquals(1, palettes.getAdapter().getItemCount());
        assertEquals(0, ((EyelinerPatternAdapter) patterns.getAdapter()).getSelectedPosition());

        // A tap on the pattern: with its palette's colour it is the state's eye liner and the engine's history step.
        SessionState before = StatusManager.getInstance().getOrCreateSession(42L).getCurrentState();
        tap(patterns, 1);
        AbstractMakeupState.MakeupLayer liner = room.getDataEditState().getBaseState();
        assertEquals("liner1", liner.getPatternId());
        assertEquals("linerpal1", liner.getPaletteId());
        assertEquals(0xff202020, liner.getColors().get(0).getColor());
        assertNotSame(before, StatusManager.getInstance().getOrCreateSession(42L).getCurrentState());
        assertEquals("linerpal1", lastStep().getPaletteId());

        // The slider, dragged and let go, sets the eye liner's intensity in a new step.
        SeekBar bar = room.getView().findViewById(R.id.seek_bar_unit_1).findViewById(R.id.unitSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        listener.onProgressChanged(bar, 30, true);
        listener.onStopTrackingTouch(bar);
        run(3);
        assertEquals(30, lastStep().getIntensity());

        // Left by the menu's first item (Looks) and opened again, the room shows the pick.
        tap((RecyclerView) editor.findViewById(R.id.makeupMenu), 0);
        assertNull(editor.getFeaturePanel());
        room = openRoom();
        assertEquals(1, ((EyelinerPatternAdapter) ((RecyclerView) room.getView().findViewById(R.id.patternGridView)).getAdapter()).getSelectedPosition());
        assertEquals(0, ((EyelinerPaletteAdapter) ((RecyclerView) room.getView().findViewById(R.id.colorGridView)).getAdapter()).getSelectedPosition());
    }
}
