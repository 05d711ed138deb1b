/*
 * Robolectric tests of the splash activity's variants: the one started for a result, the one
 * leaving special mode, and the restart path. setUp fakes an arm64 device with one camera and
 * points Environment's data directory at the app's real data folder, and tearDown puts the saved
 * value back. runUntilFinished drives each splash through setup and its start-up work until it
 * finishes, and each test then reads its result code or its next started activity.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashVariantsTest {
    private File dataDirectory;

    @Before
    public void setUp() {
        // An arm64 phone with a back camera, whose data partition the free-space check measures.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // Registers camera id 0 with a default CameraInfo, so the device reports one camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        dataDirectory = Environment.getDataDirectory();
        // DIR_ANDROID_DATA is a static field, so the saved value is put back in tearDown and the
        // replacement does not carry into later tests.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA",
                RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
    }

    /** Runs the splash's start-up until it finishes, up to a minute of its time. */
    private static <T extends Activity> T runUntilFinished(ActivityController<T> controller) {
        // The cast works only in Robolectric's paused looper mode.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        T splash = controller.setup().get();
        // At most 60 rounds. Each waits up to 1 s of real time for work posted from other threads,
        // then moves the looper clock 1 s forward, so the splash gets up to a minute of its own
        // time. The loop stops as soon as the splash finishes.
        for (int i = 0; i < 60 && !splash.isFinishing(); i++) {
            main.poll(1000);
            main.idleFor(Duration.ofSeconds(1));
        }
        return splash;
    }

    @Test
    public void theEditorsSplashAnswersOkOnceTheAppIsReady() {
        // As EditViewActivity.launchSplashForResult starts it.
        SplashActivityForResult splash = runUntilFinished(Robolectric.buildActivity(SplashActivityForResult.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivityForResult.class)));

        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // The result-mode splash only answers and finishes; it starts no other activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leavingSpecialModeReturnsToThePageThatWasLeft() {
        // As BaseFragmentActivity sends a page other than the picker and editor away in special mode.
        Intent left = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("from", "push");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivityForLeave.class)
                .putExtra("LEAVE_SPECIAL_MODE_BACK_INTENT", left)
                .putExtra("LEAVE_SPECIAL_MODE", true);
        // The saved intent's extras are checked below, so the splash must pass on the given intent
        // and not just a copy of its class.
        SplashActivityForLeave splash = runUntilFinished(Robolectric.buildActivity(SplashActivityForLeave.class, intent));

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("push", next.getStringExtra("from"));
    }

    /** A restart hands the splash the screen to reopen; the splash opens it and finishes. */
    @Test
    public void aRestartReopensTheScreenItWasGiven() {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Bundle restart = new Bundle();
        restart.putParcelable("nextActivity", next);
        launch.putExtra("RestartService.extras", restart);
        // get() without setup builds the activity with its intent but runs no lifecycle, so only
        // startRestartedActivity acts on it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).get();

        // True means the restart extras were found; the activity in "nextActivity" is then started
        // and the splash finishes.
        assertTrue(splash.startRestartedActivity());
        assertEquals(LauncherActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
