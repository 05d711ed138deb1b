/*
 * Walks the post page for an edited look. A flat JPEG face is written to the files dir and served
 * by the photo content provider, the launch conditions are set, and the picker's launch intent
 * builds the editor. Once the editor has registered itself in Globals, the event navigator's
 * intent builds LookSharingActivity. The test checks the title field's size, the empty-title
 * warning and its OK button, and then that posting a titled look while signed out starts nothing
 * and leaves the page open. The @After hook removes the consent flag again.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.lanmelor.BipaPreferences;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.event.EventNavigator;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;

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

@RunWith(RobolectricTestRunner.class)
public class LookSharingActivityTest {

    @After
    public void forgetConsent() {
        // commit writes synchronously, unlike apply, so the removal is on disk before the next
        // test reads the prefs.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void theEditedLooksPostPageAsksForATitleThenForSignIn() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        // A 64x64 bitmap of one colour is enough for the editor to load; only the file's path is
        // handed on.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Version, storage state, consent flag and permissions are all set before any activity is
        // built, so the editor sees them from its first lifecycle call.
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        // The provider's path is assigned before registration under "media", so the file is
        // already named whenever the provider is queried.
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");

        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        // Under Robolectric this only records an intent; the picker's shadow hands it over to
        // build and set up the editor.
        picker.launchEditView(42L);
        ActivityController<EditViewActivity> controller = Robolectric.buildActivity(EditViewActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        EditViewActivity editor = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The main looper is paused, so posted work runs only when idle is called; this loop gives
        // it at most 60 rounds, each polling up to 1000 ms, and stops once Globals returns this
        // editor.
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());

        // The saved-look dialog's entry to the post page.
        EventNavigator.open(editor, ShareUtils.Target.NONE, PanelDataCenter.LookType.USERMADE);
        // open only records the start intent; after the page is built from it, idle runs the
        // page's posted set-up before isFinishing is checked.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ActivityController<LookSharingActivity> pageController = Robolectric.buildActivity(LookSharingActivity.class, intent).setup();
        LookSharingActivity page = pageController.get();
        main.idle();
        assertFalse(page.isFinishing());

        // The title field spans the page at a height it can be tapped at.
        float dp = page.getResources().getDisplayMetrics().density;
        View about = page.findViewById(R.id.about);
        assertTrue(about.isShown() && about.getHeight() >= 48 * dp && about.getWidth() == ((View) about.getParent()).getWidth());
        // With the title still empty, the click shows the warning rather than posting; idle runs
        // the click's posted work so getLatestDialog finds that dialog.
        page.findViewById(R.id.share_to).performClick();
        main.idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(page.getString(R.string.save_my_look_empty_name_warning),
                ((TextView) warning.findViewById(R.id.alertDialog_text)).getText().toString());
        // Its OK is a 48 dp word.
        TextView ok = warning.findViewById(R.id.alertDialog_buttonPositive);
        assertTrue(ok.isShown() && ok.getText().length() > 0 && ok.getWidth() >= 48 * dp && ok.getHeight() >= 48 * dp);
        warning.dismiss();

        // With a title and the edit's look the post goes to sign-in, which is not rebuilt: no one is signed in,
        // so the token is not given, the busy view closes and the page stays for another try.
        ((EditText) page.findViewById(R.id.about)).setText("My look");
        // The post carries the edit's look, so the editor's current image state must hold applied
        // effects before share_to is pressed again.
        assertFalse(com.torletro.youcammakeup.ImageStateCenter.getCurrent().getAppliedEffects().isEmpty());
        page.findViewById(R.id.share_to).performClick();
        main.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.findViewById(R.id.share_to).isClickable());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // The page is torn down before the editor, the reverse of the order they were built in.
        pageController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
