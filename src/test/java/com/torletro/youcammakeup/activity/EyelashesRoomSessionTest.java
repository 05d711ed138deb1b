package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import app.lanmelor.BipaPreferences;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.BaseEyelashPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes.EyelashesPanel2;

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
import java.lang.reflect.Field;
import java.time.Duration;

/** The eyelash room hears a session change: its two sub-panels restore their SKU selection from the session. */
@RunWith(RobolectricTestRunner.class)
public class EyelashesRoomSessionTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;

    /** The editor closes after the test, so its resumed screen does not outlive it; the consent is forgotten. */
    @After
    public void closeEditor() {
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

    private static SkuUnit controllerOf(EyelashesPanel2 room, String subPanel) throws Exception {
        Field field = EyelashesPanel2.class.getDeclaredField(subPanel);
        field.setAccessible(true);
        return BaseEyelashPanel.getControllerOf((BaseEyelashPanel) field.get(room));
    }

    @Test
    public void aSessionChangeRestoresTheSubPanelsSkuSelection() throws Exception {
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

        // The eyelash room opens; each sub-panel holds a palette the restored session does not have.
        StatusManager.getInstance().setBeautyMode(BeautyMode.EYE_LASHES);
        EyelashesPanel2 room = new EyelashesPanel2();
        editor.replacePanel(room).commitAllowingStateLoss();
        run(3);
        controllerOf(room, "eyelashesPanel").setCurrentPalette(new SkuUnit.PaletteHolder(null, "lash"));
        controllerOf(room, "mascaraPanel").setCurrentPalette(new SkuUnit.PaletteHolder(null, "mascara"));

        // The editor drops the premium effects (a session change): the room restores its SKUs from the session.
        editor.removePremiumState();
        run(1);
        assertSame(SkuUnit.PaletteHolder.EMPTY_PALETTE, controllerOf(room, "eyelashesPanel").getSelectedPalette());
        assertSame(SkuUnit.PaletteHolder.EMPTY_PALETTE, controllerOf(room, "mascaraPanel").getSelectedPalette());
    }
}
