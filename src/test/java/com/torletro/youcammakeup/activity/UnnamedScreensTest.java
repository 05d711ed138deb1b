/*
 * Opens screens the way the app starts them: each test takes the Intent the app itself started and
 * passes it to open, which checks its target class and keeps the controller. setUp gives the
 * device an arm64-v8a ABI, mounted external storage and one camera. tearDown destroys every opened
 * screen and clears the camera info, the GPU benchmark flag and the two preference keys the tests
 * write. The camera tests share shotInCamera, which calls handleImageSaved directly to reach the
 * share dialog.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.DownloadUseUtils;

import java.io.File;
import java.util.ArrayList;

import sharephoto.SharePhotoDialog;

import live.fragment.MakeupStateFactory;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/** Screens and dialogs that no other test names, each opened where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class UnnamedScreensTest {

    /**
     * Every controller opened through open, kept so tearDown can take each one through pause, stop
     * and destroy; otherwise the activities would outlive their test.
     */
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A default CameraInfo at index 0 gives the camera screen one camera to find. tearDown
        // clears it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each controller was set up, so it is resumed; the calls run in lifecycle order to
            // reach destroyed.
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        // commit() writes synchronously, so the next test reads both keys as absent.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        PreferenceHelper.settings.edit().remove("CAMERA_RATE_US_CURRENT_SAVE_COUNT").commit();
    }

    private <T extends Activity> T open(Class<T> type, Intent start) {
        // The intent must exist and target exactly the requested class; otherwise the test fails
        // before any activity is built.
        assertNotNull(start);
        assertEquals(type.getName(), start.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, start).setup();
        screens.add(screen);
        // Idles the main looper after setup so work posted during creation and resume has run
        // before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    @Test
    public void theDeveloperPagesAllocateMemoryRowOpensTheMemoryTestScreen() {
        TestSettingActivity2 page = open(TestSettingActivity2.class, new Intent(RuntimeEnvironment.getApplication(), TestSettingActivity2.class));
        ViewGroup list = page.findViewById(R.id.hot_list);
        // Checks every row of the list for a view holding the allocate-memory text and clicks each
        // row that holds it. Rows without the text are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, page.getString(R.string.test_setting_allocate_memory), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
            }
        }
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The manifest names the screen, so the app's start of it resolves.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0));
        TestAllocateMemoryActivity memory = open(TestAllocateMemoryActivity.class, start);
        // Its three buttons take their taps; the third asks the GL view for a frame.
        assertTrue(memory.findViewById(R.id.button1).hasOnClickListeners());
        assertTrue(memory.findViewById(R.id.button2).hasOnClickListeners());
        // performClick returns true only when a listener took the click, so this one check both
        // proves the third button has a listener and runs it.
        assertTrue(memory.findViewById(R.id.button3).performClick());
    }

    /** The camera opened from the home, with a shot whose result went to handleImageSaved; its share dialog. */
    private CameraCtrl shotInCamera() {
        // Sets the agreement preference and the GPU benchmark flag, and grants the camera
        // permissions CameraCtrl lists, before the camera is launched; tearDown undoes the
        // preference and the flag.
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
        // A bare Activity acts as the home screen: CameraLauncher starts the camera from it, and
        // the intent it started is read back from its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        CameraActivity camera = open(CameraActivity.class, shadowOf(home).getNextStartedActivity());
        // The cast assumes the camera's controller is a CameraCtrl.
        CameraCtrl ctrl = (CameraCtrl) camera.cameraController;

        // A shot ends in handleImageSaved once the GL preview gives a frame (none under the GL stand-in).
        LiveMakeupCtrl.CaptureResult2 shot = new LiveMakeupCtrl.CaptureResult2();
        // Both the original image and the makeup result are set, as in a shot with a makeup
        // result; 64 by 64 ARGB bitmaps are enough for the dialog.
        shot.originalImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shot.makeupResultImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // handleImageSaved returns false here. The share dialog shows only after the main looper
        // idles, so its display is posted rather than immediate.
        assertFalse(ctrl.handleImageSaved(shot, MakeupStateFactory.createMakeupState(), false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ctrl.cameraHelper.isShowing());
        return ctrl;
    }

    @Test
    public void aCameraShotWithAMakeupResultOpensTheShareDialogWhoseRetakeClosesIt() {
        CameraCtrl ctrl = shotInCamera();
        // After the retake click and an idle of the main looper, the controller's cameraHelper
        // field is null.
        ctrl.cameraHelper.findViewById(R.id.videoRetakeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ctrl.cameraHelper);
    }

    @Test
    public void theShareDialogsSaveWritesThePhoto() {
        SharePhotoDialog dialog = shotInCamera().cameraHelper;
        dialog.findViewById(R.id.saveButton).performClick();
        // The cast holds only under Robolectric's paused looper mode. Each round waits up to 500
        // ms for a message from the background save and then runs it. That gives about ten seconds
        // before savedResult is still null and getPath throws.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 20 && dialog.savedResult == null; i++) {
            main.poll(500);
            main.idle();
        }
        // The export wrote the photo; the saved panel then shows for a second before the dialog closes.
        assertTrue(new File(dialog.savedResult.getPath()).delete());
        // Resets the last saved path on the Globals singleton so later tests do not see this
        // photo.
        Globals.getInstance().setLastSavedPath(null);
    }

    @Test
    public void theShareDialogsMakeupButtonOpensTheEditorInTheLooksMode() {
        // The image id and the edit lock are shared StatusManager state that the hand-off to the
        // editor may change, so both are saved here and restored in the finally block.
        StatusManager status = StatusManager.getInstance();
        long image = status.getImageId();
        boolean locked = status.isEditLocked();
        try {
            CameraCtrl ctrl = shotInCamera();
            ctrl.cameraHelper.findViewById(R.id.makeupButton).performClick();
            Intent editor = shadowOf(ctrl.activity).getNextStartedActivity();
            assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
            // The editor intent carries a serialized UseTemplate under this key, and its mode must
            // be LOOKS.
            DownloadUseUtils.UseTemplate template = (DownloadUseUtils.UseTemplate) editor.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
            assertEquals(MakeupMode.LOOKS, template.makeupMode);
        } finally {
            ViewEngine.getInstance().releaseImage(-7L);
            // Puts the earlier image id back with no owner.
            status.setImageIdWithOwner(image, null);
            status.setEditLocked(locked);
        }
    }
}
