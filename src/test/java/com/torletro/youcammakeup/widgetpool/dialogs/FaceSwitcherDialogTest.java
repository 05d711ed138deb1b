/*
 * Checks that the face switcher dialog opens over a real photo editor and lays out its action bar
 * and face view. The test writes a small JPEG, prepares app-wide state (stored version, mounted
 * storage, the consent flag and every permission the editor requires) and serves the photo through
 * the test content provider. It then launches the editor the way the library picker does, shows
 * the dialog and measures its views. At the end it tears the editor down and removes the flag, so
 * later tests in the same sandbox start clean.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import app.lanmelor.BipaPreferences;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.EditViewActivityTest;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.activity.ShownLayoutsTest;
import com.torletro.youcammakeup.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FaceSwitcherDialogTest {

    @Test
    public void theEditorsFaceSwitcherOpens() throws Exception {
        // A 64 x 64 ARGB bitmap compressed to JPEG at quality 90 gives the editor a real,
        // decodable file in the app's files directory.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // These four steps set app-wide state before any screen is built. The preference write
        // uses commit(), which writes synchronously, so the flag is stored before the editor is
        // created.
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        // The static path is set before the provider is registered under the "media" authority, so
        // the provider already points at the JPEG when it first serves a query.
        ReflectionHelpers.setStaticField(EditViewActivityTest.PhotoStore.class, "path", photo.getPath());
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");
        // The picker is only built, not set up. launchEditView(42L) records the intent it would
        // start, and getNextStartedActivity takes that intent off the shadow.
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        picker.launchEditView(42L);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // The editor is built from the picker's own intent, so it receives the same extras as a
        // real launch. setup() drives it through create, start and resume.
        ActivityController<EditViewActivity> controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        EditViewActivity editor = controller.get();

        // The editor hosts the face switcher (FaceSwitcherUtils.showFaceSwitcher): it wraps its buttons with the editor's click throttler.
        FaceSwitcherDialog dialog = new FaceSwitcherDialog(editor);
        dialog.show();
        // runOneTask runs just the next queued main-looper task instead of draining the whole
        // queue.
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertTrue(dialog.isShowing());
        assertNotNull(editor.getClickWrapper());
        // Laid out on the editor's screen, its bar shows Cancel, Add face and Apply at 48 dp above the photo's faces.
        View root = dialog.findViewById(R.id.faceSwitcherView).getRootView();
        // The shared helper measures and lays out the whole window, so the size checks below work
        // on real dimensions rather than zeros.
        ShownLayoutsTest.layOut(root);
        float dp = editor.getResources().getDisplayMetrics().density;
        // Each bar button must be visible, have some width and be at least 48 dp tall. At density
        // 1.5 that means at least 72 px.
        for (int id : new int[] {R.id.faceSwitcherActionBarCancelButton, R.id.faceSwitcherActionBarAddFaceButton, R.id.faceSwitcherActionBarApplyButton}) {
            View button = dialog.findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() >= 48 * dp);
        }
        View faces = dialog.findViewById(R.id.faceSwitcherView);
        assertTrue(faces.isShown() && faces.getHeight() > 0 && faces.getWidth() > 0);
        // The shared sandbox keeps statics: a resumed editor would be finished (and release the image) by the next
        // screen's finish-all, and the consent stays in the app's preference singleton. Leave as a user would.
        controller.pause().stop().destroy();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }
}
