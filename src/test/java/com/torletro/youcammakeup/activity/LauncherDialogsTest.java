/*
 * Each test gets a fresh home from setUp, built from a splash-like intent with the looper idled
 * once so its posted start-up work has run; tearDown then takes it through pause, stop and
 * destroy. The tests call the home's entry points directly (handleBackPress, checkSignedOut),
 * click dialog views by id, and idle the looper after clicks whose effects are posted.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.dialog.LeaveActivityDialog;
import app.info.ProductInfo;
import app.preferences.AppSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.signup.BottomSheetSignUpFragment;
import com.renvivel.signup.SignUpEmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The launcher home's own dialogs: the leave prompt on back and the sign-up sheet after a sign-out. */
@RunWith(RobolectricTestRunner.class)
public class LauncherDialogsTest {
    /**
     * One home per test; tearDown ends its lifecycle.
     */
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() {
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        // The same two extras the splash-driven tests use, with display_promote_subscribe set to
        // false.
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("is_from_splash", true)
                .putExtra("display_promote_subscribe", false);
        controller = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void backOnTheHomeAsksBeforeLeavingCancelStaysAndLeaveEndsTheApp() {
        LauncherActivity home = controller.get();
        // Called directly rather than by a key event; it shows the dialog that launcherDialog then
        // holds.
        home.handleBackPress();
        LeaveActivityDialog leave = home.launcherDialog;
        assertTrue(leave.isShowing());
        leave.findViewById(R.id.ad_container_cancel_leave_activity).performClick();
        // Runs the posted dismissal before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(leave.isShowing());
        assertFalse(home.isFinishing());
        // The next back press gets a fresh dialog, whose leave button ends the task and the process.
        assertTrue(home.launcherDialog != leave);
        home.handleBackPress();
        home.launcherDialog.findViewById(R.id.ad_container_leave_activity).performClick();
        assertTrue(home.isFinishing());
        // ShadowProcess only records the kill; clearing the record keeps it from showing in later
        // tests.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void afterASignOutTheSheetsEmailSignUpSignsInAndOpensTheSettings() {
        LauncherActivity home = controller.get();
        // Runs the signed-out check directly; the alert it shows is then the latest dialog.
        home.checkSignedOut();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.positiveBtn).performClick();
        // The sheet is added through the fragment manager, which needs the looper to run before
        // findFragmentByTag sees it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("BottomSheetSignUpFragment");
        assertTrue(sheet instanceof BottomSheetSignUpFragment);
        sheet.requireView().findViewById(R.id.signUpWithEmailBtn).performClick();
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(SignUpEmailActivity.class.getName(), email.getComponent().getClassName());

        // The e-mail page signs the user in: the sheet closes and hands the user to the home, which opens the settings.
        shadowOf(home).receiveResult(email, Activity.RESULT_OK,
                new Intent().putExtra("userInfoJsonString", "{\"email\":\"me@example.com\"}").putExtra("isSignUp", true));
        // Runs the sheet's dismissal and the settings start that the result handling posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        assertEquals(SettingsFlutterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
