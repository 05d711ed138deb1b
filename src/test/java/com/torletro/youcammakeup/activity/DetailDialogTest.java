package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor's detail button: after a pick, the look-details dialog opens and lists the applied feature (its purchase
 * check asks the reshape modes too, which have no layer).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailDialogTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;

    @After
    public void closeEditor() {
        deleteRows();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ViewEngine.getInstance().releaseImage(42L);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    private static void deleteRows() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='dd_pt1'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='dd_pt1'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='dd_pal1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='dd_cs1'");
        db.execSQL("DELETE FROM Live.LookInfo WHERE GUID='dd_look1'");
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void theDetailButtonOpensTheDialogListingTheAppliedLipstick() throws Exception {
        assertTheDetailsListTheLipstick(pickLipstick(openEditor()));
    }

    @Test
    public void aPickInAnEditorOpenedAfterOneWasLeftReachesTheDetails() throws Exception {
        // A new photo (the picker's album list clears the image id when left), a stored look applied on it, as
        // EditViewActivityTest applies it, then the editor left; the next editor opens on the same photo.
        StatusManager.getSharedInstance().setImageIdWithOwner(-1L, null);
        EditViewActivity first = openEditor();
        DatabaseHelper.getDatabase().execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES ('dd_look1', 'DEFAULT', 'EDIT')");
        EditViewActivity.getMakeupLooksToolbar(first).applyLook("dd_look1", null, false);
        run(3);
        first.finish();
        for (int i = 0; i < 10 && !first.isFinishing(); i++) {
            run(1);
        }
        controller.pause().stop().destroy();
        assertTheDetailsListTheLipstick(pickLipstick(openEditor()));
    }

    /** The editor on a picked photo, as EditViewActivityTest opens it. */
    private EditViewActivity openEditor() throws Exception {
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
        controller = Robolectric.buildActivity(EditViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        EditViewActivity editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
        return editor;
    }

    /** One built-in lipstick colour, picked in the lipstick room (as FaceRoomsTest picks it). */
    private EditViewActivity pickLipstick(EditViewActivity editor) {
        deleteRows();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('dd_pt1', 'lipstick', '{}', 'DEFAULT', 'EDIT', '{\"lipstick_type\":\"thick\"}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount, ColorIntensities) VALUES ('dd_pt1', 'dd_pal1', '', 'DEFAULT', 1, '60')");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('dd_pal1', 'dd_cs1', '1', '{}', 'DEFAULT', 'lipstick')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('dd_cs1', 'lipstick', 'ff804020', '50', 'DEFAULT')");
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        SubItem lipstickItem = null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == BeautyMode.LIP_STICK && lipstickItem == null) {
                        lipstickItem = sub;
                    }
                }
            }
        }
        lipstickItem.performClick();
        run(3);
        EditingSessionPanel panel = editor.getFeaturePanel();
        RecyclerView colors = panel.getView().findViewById(R.id.colorGridView);
        // Its colour list attaches once the room's product lists load (as in EditViewActivityTest).
        for (int i = 0; i < 10 && colors.getAdapter() == null; i++) {
            run(1);
        }
        if (colors.getLayoutManager() == null) {
            colors.setLayoutManager(new LinearLayoutManager(editor, RecyclerView.HORIZONTAL, false));
        }
        colors.scrollToPosition(1);
        colors.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1000, 200);
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();
        run(3);
        return editor;
    }

    private void assertTheDetailsListTheLipstick(EditViewActivity editor) {
        // The detail button applies the room's edit, then the dialog opens on the look's details.
        assertTrue(editor.detailBtn.isEnabled());
        editor.detailBtn.performClick();
        run(5);
        // Its list loads behind a busy indicator of its own, shown after it.
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof DetailDialog ? shown : dialog;
        }
        assertTrue(String.valueOf(ShadowDialog.getShownDialogs()), dialog != null && dialog.isShowing());
        // The loaded rows stand in the dialog's list: the applied lipstick (its product and its detail row).
        DetailAdapter details = ((DetailDialog) dialog).detailAdapter;
        assertSame(details, ((RecyclerView) dialog.findViewById(R.id.look_details)).getAdapter());
        boolean lipstick = false;
        for (int i = 0; i < details.getItemCount(); i++) {
            DetailAdapter.DetailItem row = details.getItem(i);
            lipstick |= row.data != null && row.data.getBeautyMode() == BeautyMode.LIP_STICK;
        }
        assertTrue(lipstick);
        dialog.dismiss();
    }
}
