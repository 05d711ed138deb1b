package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import app.palette.FavoritePaletteDao;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;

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
import java.util.Collections;

/** A long press on a hair-dye colour opens the editor's arc menu, whose add keeps the colour as a favourite. */
@RunWith(RobolectricTestRunner.class)
public class HairDyeLongPressTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;

    /** The editor closes, its photo's history (with released buffers) goes, the consent and the favourite row are forgotten. */
    @After
    public void closeEditor() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StatusManager.getInstance().releaseSession(42L);
        // The stylist's edit session, which the next editor's first state starts from, goes too.
        Stylist.getInstance().createEditSession();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        FavoritePaletteDao.deleteByGuid(DatabaseHelper.getWritableDatabase(), "dye1");
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void aLongPressedColourIsAddedToTheFavourites() throws Exception {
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

        // The hair-dye room opens; its colour list holds one colour (the built-in catalogue has none).
        StatusManager.getInstance().setBeautyMode(BeautyMode.HAIR_DYE);
        PeltaRelPanel room = new PeltaRelPanel();
        editor.replacePanel(room).commitAllowingStateLoss();
        run(3);
        RecyclerView colors = room.requireView().findViewById(R.id.colorGridView);
        PeltaRelPaletteAdapter adapter = (PeltaRelPaletteAdapter) colors.getAdapter();
        adapter.setItems(Collections.singletonList(new SkuUnit.PaletteHolder(null, "dye1")));
        run(1);
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1080, 300);
        PeltaRelPaletteAdapter.ViewHolder cell = (PeltaRelPaletteAdapter.ViewHolder) colors.findViewHolderForAdapterPosition(0);

        // The finger stays down past the long-press time (the cell hands its touches to the adapter once
        // its colours load; this colour has none to load): the arc menu is set up over the colour.
        long down = SystemClock.uptimeMillis();
        assertTrue(adapter.onItemTouch(cell, cell.itemView, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        run(2);
        View add = editor.findViewById(R.id.presetArcAdd);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.presetArcMainLayout).getVisibility());

        // Its add button keeps the colour among the favourite palettes, which the colour's heart reads.
        add.performClick();
        run(2);
        assertTrue(PanelDataCenter.isLovedSku("dye1").blockingGet());
    }
}
