/*
 * Robolectric tests of the consent dialog the editor shows when no consent is stored. setUp builds
 * the launch intent for photo 42 through the library picker and fully starts the editor, so each
 * test begins with the consent dialog as the latest dialog. One test declines and checks that the
 * editor finishes and that its executor is shut down once it is destroyed. The other agrees and
 * follows the permission hint through to the system permission request. tearDown destroys whatever
 * controller is left and clears the stored consent.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lanmelor.BipaPreferences;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.Arrays;

/** The biometric consent that the editor asks for before it reads a photo, from a user who has not given it. */
@RunWith(RobolectricTestRunner.class)
public class EditorConsentTest {
    private ActivityController<EditViewActivity> controller;

    @Before
    public void setUp() {
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        picker.launchEditView(42L);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // setup() runs the editor through create, start and resume. The idle that follows runs the
        // posted work, so the consent dialog is showing before any test looks for it.
        controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The decline test destroys the editor itself and sets the controller to null, so this
        // check keeps it from being destroyed a second time.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The consent flag lives in the app's shared preference singleton. Removing it makes the
        // next test start again without consent.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void decliningTheConsentLeavesTheEditorAndStopsItsWorker() {
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.cancel_btn).performClick();
        assertFalse(consent.isShowing());
        // The editor lets its session go on a worker, then finishes.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Polls up to 20 rounds of 500 ms, about 10 seconds in all, for the worker's result to
        // post back. The loop stops as soon as the editor is finishing.
        for (int i = 0; i < 20 && !controller.get().isFinishing(); i++) { main.poll(500); main.idle(); }
        assertTrue(controller.get().isFinishing());
        // The editor's save worker is bound to the screen (ThreadPool's shutdown fragment) and stops with it.
        EditViewActivity editor = controller.get();
        // Destroying first and only then checking the executor ties the shutdown to the screen's
        // destruction. Nulling the controller spares tearDown a second destroy.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(editor.executor.isShutdown());
    }

    @Test
    public void agreeingGoesOnToThePhotoPermissionsHintAndRequest() {
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent's text, its close button, check box and agree button are shown whole, the buttons 48 dp.
        float dp = controller.get().getResources().getDisplayMetrics().density;
        for (int id : new int[] {R.id.subtitle, R.id.checked_privacy_text, R.id.cancel_btn, R.id.agree_check_box, R.id.agree_btn}) {
            View view = consent.findViewById(id);
            // The subtitle only needs a nonzero height. Every other view must be at least 48 dp
            // tall, which at a density of 2.0 means 96 px.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() >= (id == R.id.subtitle ? 1 : 48 * dp));
        }
        consent.findViewById(R.id.agree_check_box).performClick();
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertFalse(controller.get().isFinishing());
        // The photo permission's hint, whose button asks the system; its title and text tell why.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        View allow = hint.findViewById(R.id.alertDialog_buttonPositive);
        assertTrue(allow.isShown() && allow.getHeight() >= 48 * dp);
        // The description is found as the second child of the button's grandparent, so this lookup
        // depends on the order of views in the dialog's layout.
        TextView why = (TextView) ((ViewGroup) allow.getParent().getParent()).getChildAt(1);
        assertEquals(controller.get().getString(R.string.permission_photo_storage_description), why.getText().toString());
        assertTrue(why.isShown() && why.getHeight() > 0);
        hint.findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Android's requestPermissions starts the system's permission activity for a result, and
        // Robolectric records that start here.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // The names are compared as lists, so the order in requiredPermissions must match the
        // order of the request.
        assertEquals(EditViewActivity.requiredPermissions,
                Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
    }
}
