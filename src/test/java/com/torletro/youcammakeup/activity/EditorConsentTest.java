package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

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
        controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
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
        for (int i = 0; i < 20 && !controller.get().isFinishing(); i++) { main.poll(500); main.idle(); }
        assertTrue(controller.get().isFinishing());
        // The editor's save worker is bound to the screen (ThreadPool's shutdown fragment) and stops with it.
        EditViewActivity editor = controller.get();
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(editor.executor.isShutdown());
    }

    @Test
    public void agreeingGoesOnToThePhotoPermissionsHintAndRequest() {
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_check_box).performClick();
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertFalse(controller.get().isFinishing());
        // The photo permission's hint, whose button asks the system.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.alertDialog_buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(EditViewActivity.requiredPermissions,
                Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
    }
}
