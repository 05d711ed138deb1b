/*
 * Drives the launcher flow under Robolectric: the splash handing on to the home, the splash's
 * dialog when the data partition has no free space, and the home offering a saved edit session or
 * a finished AI result at launch. Each test first picks the directory that Environment reports as
 * the data partition, through useDataPartition. setUp saves the real directory and tearDown puts
 * it back, so one test's choice does not carry into the next. The main looper is paused, so
 * nothing posted to it runs until a test calls idle, idleFor or poll, and idleUntil mixes real
 * sleeps with idling for work that finishes on other threads.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import app.info.ProductInfo;
import app.preferences.AppSettings;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.widgetpool.dialogs.AiNotificationDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.SessionRestoreDialog;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The data directory Environment reported before any test changed it; tearDown writes it back
     * into the static field.
     */
    private File dataDirectory;
    /**
     * Shadow of the paused main looper, kept so the tests and idleUntil can advance it.
     */
    private ShadowPausedLooper main;

    @Before
    public void setUp() {
        // A returning user on an arm64 phone with a back camera and a mounted shared storage.
        dataDirectory = Environment.getDataDirectory();
        // Only one ABI is reported, the 64-bit ARM one, and camera 0 is registered with default
        // CameraInfo fields.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppSettings.setHadShownOpeningTutorial(true);
        // The stored tutorial version is taken from the running build's version name, so it
        // matches whatever that name is.
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        // The cast holds only in Robolectric's paused looper mode; in legacy mode shadowOf returns
        // another shadow type and the cast throws.
        main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    }

    @After
    public void tearDown() {
        // Undoes whatever useDataPartition set during the test.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
    }

    /** The data partition that SpaceLimit measures. */
    private static void useDataPartition(File directory) {
        // Overwrites the static field by reflection, so Environment.getDataDirectory returns
        // directory until tearDown restores it; the no-space test passes a path that was never
        // created.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", directory);
    }

    /** Lets the launcher's background work run, up to five seconds, until done holds. */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 50 rounds of a 100 ms sleep plus an idle, about five seconds. done is checked
        // before each round, so it returns at once if done already holds, and it returns quietly
        // on timeout, leaving the failure to the caller's assert.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            // The real sleep gives other threads time to post their results, which the idle then
            // runs on the main looper.
            Thread.sleep(100);
            main.idle();
        }
    }

    /** The splash as the first-run tutorial starts it. */
    private static SplashActivity startSplash() {
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(SplashActivity.class, start).setup().get();
    }

    @Test
    public void theSplashHandsOnToTheHomeWhoseButtonsOpenThePickerAndTheCamera() {
        // The parent of the app's files directory exists, unlike the path used in the no-space
        // test.
        useDataPartition(RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        SplashActivity splash = startSplash();
        // It moves on once its start-up tasks are done and its minimum showing time is over.
        Intent next = null;
        // Up to 60 rounds. In each round, poll waits up to a second of real time for work posted
        // from other threads, and idleFor then moves the simulated clock on a second and runs what
        // is due. The loop stops at the first started activity.
        for (int i = 0; i < 60 && next == null; i++) {
            main.poll(1000);
            main.idleFor(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_splash", false));
        assertTrue(splash.isFinishing());

        // The home is built from the very intent the splash sent, so it sees the same extras.
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        main.idle();
        assertFalse(home.isFinishing());
        assertTrue(home.isLauncherFragmentShown());
        LauncherFragment2 page = (LauncherFragment2) home.getCurrentFragment();
        // At least one tile must be bound in the home's recycler.
        assertTrue(page.binding.thumbnailRecycler.getAdapter().getItemCount() > 0);

        page.binding.headerBinding.launcherNaturalMakeupBtn.performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's state travels as a Serializable extra under this key.
        LibraryPickerActivity.State state = (LibraryPickerActivity.State) picker.getSerializableExtra("LibraryPickerActivity_STATE");
        assertEquals("editView", state.getSource());

        // Moves the simulated clock on a second, so the two clicks do not fall at the same moment.
        main.idleFor(Duration.ofSeconds(1));
        page.binding.headerBinding.launcherMakeupCamBtn.performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }

    @Test
    public void withoutFreeSpaceTheSplashShowsItsDialogAndGoesNowhere() {
        // A path under the files directory that is never created, so the partition that is
        // measured does not exist.
        useDataPartition(new File(RuntimeEnvironment.getApplication().getFilesDir(), "no-such-partition"));
        SplashActivity splash = startSplash();
        // Five simulated seconds for the start-up check to run and the dialog to show.
        main.idleFor(Duration.ofSeconds(5));

        // getLatestDialog returns the dialog created most recently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        // Its only answer closes the splash without starting anything.
        dialog.findViewById(R.id.alertDialog_buttonPositive).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSessionLeftUnsavedIsOfferedAtLaunchAndDiscardDropsIt() throws Exception {
        useDataPartition(RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        // The four files of an edit left with one lipstick effect, as the edit screen saves them.
        File info = new File(new File(SessionRestoreUtil.Companion.getLatestOriginalPath()).getParentFile(), "info.dat");
        // mkdirs returns false when the directory already exists, so the isDirectory check accepts
        // one left by an earlier run.
        assertTrue(info.getParentFile().mkdirs() || info.getParentFile().isDirectory());
        YMKPrimitiveData.Effect lipstick = new YMKPrimitiveData.Effect(BeautyMode.LIP_STICK, "pattern",
                Collections.singletonList(new YMKPrimitiveData.MakeupColor(0xFFCC3344)), null, "", null);
        // The file holds one Java-serialized RestoreSessionInfo, which the launcher must read back
        // with the same class.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(info))) {
            out.writeObject(new SessionRestoreUtil.Companion.RestoreSessionInfo(
                    Collections.singletonList(lipstick), BeautyMode.LIP_STICK, "", false, ItemSubType.NONE));
        }
        // An editor test before may have left them, as a real save does.
        for (String image : new String[] {"original.png", "current.png", "preview.png"}) {
            // createNewFile makes an empty file and returns false, without error, when the file is
            // already there, so all three images exist either way.
            new File(info.getParentFile(), image).createNewFile();
        }

        // Built with no intent, so none of the splash's extras are present.
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The dialog is added after work off the main thread, so the test waits up to five seconds
        // for its tag.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("SessionRestoreDialog") != null);
        SessionRestoreDialog offer = (SessionRestoreDialog) home.getSupportFragmentManager().findFragmentByTag("SessionRestoreDialog");
        assertNotNull(offer);
        offer.getDiscardButton().performClick();
        // Waits, again up to five seconds, until discarding has removed info.dat.
        idleUntil(() -> !info.exists());
        assertFalse(info.exists());
    }

    @Test
    public void aReadyAiResultIsAnnouncedAtLaunch() throws Exception {
        useDataPartition(RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        // A studio pack whose waiting time is long over, as the AI rooms store it.
        AppSettings.putUnseenAigcPacks("{\"list\":[{\"receiptId\":\"r[pf]x[pf]studioV3\",\"status\":\"done\",\"type\":\"studio\",\"timestamp\":1}]}");

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AiNotificationDialog") != null);
        AiNotificationDialog notice = (AiNotificationDialog) home.getSupportFragmentManager().findFragmentByTag("AiNotificationDialog");
        assertNotNull(notice);
        // isShown is true only when the button and each of its ancestors are visible and attached
        // to a window.
        assertTrue(notice.requireView().findViewById(R.id.check_now_btn).isShown());
    }
}
