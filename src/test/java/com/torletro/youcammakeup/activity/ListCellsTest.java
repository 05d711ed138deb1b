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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lanmelor.BipaPreferences;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPaletteCategoryAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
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

/** Lists whose layouts hold their layout manager (no code sets one) lay out cells once they have items. */
@RunWith(RobolectricTestRunner.class)
public class ListCellsTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;

    /** The stored palette goes, the editor closes, the consent is forgotten. */
    @After
    public void cleanUp() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='lp1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='lpcs'");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
    }

    @Test
    public void theShadeFinderListsTheLipstickShadeItFinds() {
        // One stored one-colour lipstick palette.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('lp1', 'lpcs', '1', '{}', 'DEFAULT', 'lipstick')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('lpcs', 'lipstick', 'ff804020', '50', 'DEFAULT')");

        // The test settings page starts it with a plain intent; the spinner starts on Lipstick.
        ShadeGroupFinderActivity activity = Robolectric.buildActivity(ShadeGroupFinderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.colorCodeEditText)).setText("ff804020");
        activity.findViewById(R.id.executeButton).performClick();
        run(3);
        assertEquals("1", ((TextView) activity.findViewById(R.id.resultTextView)).getText().toString());

        // The found shade's row is laid out and names its palette.
        RecyclerView list = activity.findViewById(R.id.paletteRecyclerView);
        layOut(list);
        assertEquals(1, list.getChildCount());
        assertEquals("lp1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.paletteIdTextView)).getText().toString());
    }

    @Test
    public void theEyeShadowRoomsCategoryCellsPickACategory() throws Exception {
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

        // The eye shadow item of the makeup menu enters its room, as its menu cell's click does.
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == BeautyMode.EYE_SHADOW) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeShadowPanel);

        // Its palette categories are laid out as cells; a tap on the last one picks it.
        View container = editor.getFeaturePanel().requireView().findViewById(R.id.eyeshadow_palette_category_container);
        RecyclerView categories = container.findViewById(R.id.theGridView);
        int last = categories.getAdapter().getItemCount() - 1;
        assertTrue(last > 0);
        categories.scrollToPosition(last);
        layOut(categories);
        assertTrue(categories.getChildCount() > 0);
        assertTrue(((EyeShadowPaletteCategoryAdapter) categories.getAdapter()).getSelectedPosition() != last);
        categories.findViewHolderForAdapterPosition(last).itemView.performClick();
        run(2);
        assertEquals(last, ((EyeShadowPaletteCategoryAdapter) categories.getAdapter()).getSelectedPosition());
    }
}
