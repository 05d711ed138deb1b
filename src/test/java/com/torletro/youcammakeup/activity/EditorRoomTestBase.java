package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import android.content.Intent;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.PlainMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import looks.LooksImageAdapter;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
 * The editor on a picked photo (id 42) as the room tests open it, and their steps in it: a makeup menu item enters
 * its room, a list's cell is tapped, a slider dragged. After each test the editor closes (its resumed screen must not
 * outlive the test) and what it leaves in the statics that the next test class shares goes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorRoomTestBase {

    protected final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    protected ActivityController<EditViewActivity> controller;
    protected EditViewActivity editor;
    /** The Type the picker's intent carries (a home tile or the pick-photo link names a room so), or none. */
    protected String editorType;

    /** A picked photo opens the editor, as EditViewActivityTest does. */
    protected EditViewActivity openEditor() throws Exception {
        Intent pick = editorType == null ? new Intent() : new Intent().putExtra("Type", editorType);
        return openEditor(Robolectric.buildActivity(LibraryPickerActivity.class, pick).get());
    }

    /** The photo picked in the given picker opens the editor. */
    protected EditViewActivity openEditor(LibraryPickerActivity picker) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");
        picker.launchEditView(42L);
        controller = Robolectric.buildActivity(EditViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
        run(3); // the photo's face scan ends and the menu enters its first room (on a busy machine, up to ten seconds)
        for (int i = 0; i < 100 && editor.getFeaturePanel() == null; i++) {
            Thread.sleep(50);
            main.idleFor(Duration.ofMillis(100));
        }
        return editor;
    }

    /** The picked photo: a plain colour, where the engine stand-in finds no face. */
    protected Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        return bitmap;
    }

    /**
     * The editor closes, the photo is forgotten, and so are the stylist's edit session (which the next editor's first
     * state starts from; the editor's finish, which releases it, is not run) and the consent.
     */
    @After
    public void closeEditor() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        forgetPhoto();
        Stylist.getInstance().createEditSession();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /**
     * The photo's history and the engine stand-in's buffers of it go (an editor's first apply leaves the photo's buffer
     * as the engine's source, which only an image change drops): the next editor of the same photo starts from its own.
     */
    protected static void forgetPhoto() {
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        BeautifierManager.getInstance().releaseBuffersNow();
    }

    /** A test pattern's catalogue rows go: the pattern, its palette link, the palette and its colour set. */
    protected static void deletePattern(String pattern, String palette, String colorSet) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID=?", new Object[] {pattern});
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID=?", new Object[] {pattern});
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID=?", new Object[] {palette});
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID=?", new Object[] {colorSet});
    }

    /** Runs the main looper. */
    protected void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** The looks bar's grid, once its looks are listed. */
    protected LooksImageAdapter<?> looksBar() {
        leave();
        RecyclerView grid = editor.findViewById(R.id.looksGridView);
        runUntil(() -> grid.getAdapter().getItemCount() > 0);
        return (LooksImageAdapter<?>) grid.getAdapter();
    }

    /** A finger's tap on the look's cell (the bar's cells take touches). */
    protected void touchLook(String lookGuid) {
        RecyclerView grid = editor.findViewById(R.id.looksGridView);
        int position = ((LooksImageAdapter<?>) grid.getAdapter()).indexOfGuid(lookGuid);
        View cell = list(grid, position).findViewHolderForAdapterPosition(position).itemView;
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(5);
    }

    /** Runs the main looper until the condition holds, for at most a minute of the looper's time (CI runs under load). */
    protected void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            run(1);
        }
    }

    /**
     * Undo is tapped once the editor takes taps again, as a user taps it: its throttled clicks are not locked (a click
     * while they are, as after a busy indicator opened, is dropped).
     */
    protected void tapUndo() {
        runUntil(() -> !editor.getThrottler().isLocked());
        editor.findViewById(R.id.EditViewUndoBtn).performClick();
    }

    /** The editor's five-step guide: its button is tapped until the guide is gone. */
    protected void tapThroughGuide() {
        androidx.fragment.app.Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((android.view.ViewGroup) ((android.view.ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
    }

    /** The menu's nth item of the mode is clicked as its cell's click does; the room it opens is returned. */
    protected EditingSessionPanel enter(BeautyMode mode, int nth) {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        int seen = 0;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof PlainMenuItem && ((PlainMenuItem) menu.getItem(i)).getBeautyMode() == mode && seen++ == nth) {
                ((PlainMenuItem) menu.getItem(i)).performClick();
            } else if (menu.getItem(i) instanceof MakeupGroupItem) {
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

    /** The menu's entry of the panel type (in its group, if any) is tapped. */
    protected void tapEntry(MakeupMenuBottomToolbar.PanelType type) {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            Object item = menu.getItem(i);
            for (Object entry : item instanceof MakeupGroupItem ? ((MakeupGroupItem) item).getSubItems() : List.of(item)) {
                if (entry instanceof MakeupMenuItem && ((MakeupMenuItem<?>) entry).getPanelType() == type) {
                    ((MakeupMenuItem<?>) entry).performClick();
                    run(3);
                    return;
                }
            }
        }
        throw new AssertionError(type + " not in the menu");
    }

    protected EditingSessionPanel enter(BeautyMode mode) {
        return enter(mode, 0);
    }

    /** Where the menu lists Looks (after the premium entry, for an unpaid account). */
    static int looksPosition(RecyclerView menu) {
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) menu.getAdapter();
        int looks = 0;
        while (!(adapter.getItem(looks) instanceof PlainMenuItem && ((PlainMenuItem) adapter.getItem(looks)).getPanelType() == MakeupMenuBottomToolbar.PanelType.LOOK)) {
            looks++;
        }
        return looks;
    }

    /** The list with its position-th cell laid out (a horizontal list where it has no layout manager). */
    protected static RecyclerView list(View view, int position) {
        RecyclerView list = (RecyclerView) view;
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL, false));
        }
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list;
    }

    /** The room's list of that id, laid out. */
    protected static RecyclerView list(EditingSessionPanel panel, int id, int position) {
        return list(panel.getView().findViewById(id), position);
    }

    /** The list's cell at position, laid out, is tapped. */
    protected void tap(View list, int position) {
        list(list, position).findViewHolderForAdapterPosition(position).itemView.performClick();
        run(3);
    }

    protected void tap(EditingSessionPanel panel, int id, int position) {
        tap(panel.getView().findViewById(id), position);
    }

    /** The slider in the view dragged to progress and let go, as a finger does. */
    protected void drag(View view, int progress) {
        SeekBar bar = view.findViewById(R.id.unitSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        run(3);
    }

    /** The slider of the room's unit of that id dragged. */
    protected void drag(EditingSessionPanel panel, int unit, int progress) {
        drag(panel.getView().findViewById(unit), progress);
    }

    /** The menu's first item, Looks, closes the room. */
    protected void leave() {
        tap(editor.findViewById(R.id.makeupMenu), looksPosition(editor.findViewById(R.id.makeupMenu)));
        assertNull(editor.getFeaturePanel());
    }

    /** The photo's current history step. */
    protected static SessionState current() {
        return StatusManager.getInstance().getOrCreateSession(42L).getCurrentState();
    }

    /** The state of the editor's last history step (what the engine stand-in applied). */
    protected static MakeupState lastStep() {
        return current().getMakeupState();
    }

    /** The editor's screen drawn to a PNG in the temporary folder. */
    protected void draw(String name) throws Exception {
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
