/*
 * Opens the picker as an outside app would, naming only its class, while one of the app's own
 * pages is already open. First the test writes a small JPEG and points the test media provider at
 * it. It also records the current version, marks storage as mounted, stores the biometric consent
 * and grants the editor's permissions. It then checks that the picker reports the intent source,
 * starts the editor for a photo id, and waits until Globals holds that editor. Finally it checks
 * that neither the editor nor the earlier page is finishing.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import app.lanmelor.BipaPreferences;

import com.torletro.youcammakeup.Globals;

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

@RunWith(RobolectricTestRunner.class)
public class LibraryPickerActivityForIntentTest {

    /**
     * Removes the consent flag that the test stores in BipaPreferences, so a later test starts
     * without it.
     */
    @After
    public void forgetConsent() {
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void aPhotoPickedForAnotherAppOpensItsEditorAndLeavesTheOtherPagesOpen() throws Exception {
        // A 64 by 64 JPEG in one flat colour, written to the app's files directory; the provider
        // below is pointed at this path.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SplashActivity.saveCurrentVersion();
        // Storage, consent and permissions are all set up before any page is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        // The path is set before the provider is registered under the media authority, so the
        // provider has a file to serve as soon as it exists.
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");

        // A page of the app that is open when the other app calls in.
        ActivityController<NoticeActivity> notice = Robolectric.buildActivity(NoticeActivity.class).setup();
        // The other app starts the picker by its name, with no extras.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(
                RuntimeEnvironment.getApplication(), LibraryPickerActivityForIntent.class), 0).exported);
        // The intent carries only a class name and no extras, as a call from another app would.
        ActivityController<LibraryPickerActivityForIntent> pickerController = Robolectric.buildActivity(
                LibraryPickerActivityForIntent.class, new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        LibraryPickerActivityForIntent.class.getName())).setup();
        LibraryPickerActivityForIntent picker = pickerController.get();
        // With no extras, the picker still reports its source as editViewForIntent.
        assertEquals("editViewForIntent", picker.getPickerState().getSource());

        // launchEditView is called directly instead of through a tap on a photo.
        picker.launchEditView(42L);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivityForIntent.class.getName(), intent.getComponent().getClassName());

        ActivityController<EditViewActivityForIntent> controller = Robolectric.buildActivity(EditViewActivityForIntent.class, intent).setup();
        EditViewActivityForIntent editor = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Each round waits up to 1000 ms for a queued main-thread message and then runs everything
        // that is due. After at most 60 rounds the assertSame below decides the result.
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
        assertFalse(editor.isFinishing());
        // The page that was open before the picker must still be open when the editor shows.
        assertFalse(notice.get().isFinishing());

        // Destroyed in the reverse order of creation: editor, then picker, then the earlier page.
        controller.pause().stop().destroy();
        pickerController.pause().stop().destroy();
        notice.pause().stop().destroy();
    }
}
