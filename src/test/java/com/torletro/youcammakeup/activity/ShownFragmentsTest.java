/*
 * Checks two screens as they first appear. The opening tutorial's first page must show the
 * new-user title and description strings. The skin care camera gets camera and storage granted, a
 * front camera registered and its consent agreed. It must then resume its fragment, ask for the
 * GPU benchmark, and on back start the launcher and finish. The consent is stored in shared
 * preferences, so forgetConsent removes it after each test.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.skincare.SkinCareAiActivity;
import app.lanmelor.BipaPreferences;
import app.permissions.PermissionRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShownFragmentsTest {

    /** The consent agreed in a test is forgotten. */
    @After
    public void forgetConsent() {
        // commit writes synchronously, so the key is gone before the next test starts.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void theTutorialsPageShowsItsTitleAndDescription() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpeningTutorialActivity.class)
                .putExtra("skip_promote_subscription_for_new_user", false);
        OpeningTutorialActivity activity = Robolectric.buildActivity(OpeningTutorialActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // A new user's tutorial, on its first page (the pages are added before the pager gets them).
        Fragment page = activity.tutorialAdapter.getItem(activity.tutorialPager.getCurrentItem());
        // The page is compared with the new-user string resources rather than literal text.
        assertEquals(activity.getString(R.string.tutorial_generic_new_user_title_1),
                ((TextView) page.requireView().findViewById(R.id.opening_tutorial_title)).getText().toString());
        assertEquals(activity.getString(R.string.tutorial_generic_new_user_description_1),
                ((TextView) page.requireView().findViewById(R.id.opening_tutorial_description)).getText().toString());
    }

    @Test
    public void theSkinCameraOpensOnceAllowedAsksForTheBenchmarkAndBackLeavesForTheLauncher() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants the camera permission together with the storage permission name that
        // PermissionRequest gives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, PermissionRequest.getStoragePermission());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // ShadowCamera now reports one camera, id 0, facing front, for the activity to open.
        ShadowCamera.addCameraInfo(0, front);
        // The launcher's start (IntentLauncher.startSkinCareAi), then the consent dialog's agree.
        ActivityController<SkinCareAiActivity> controller = Robolectric.buildActivity(SkinCareAiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinCareAiActivity.class)).setup();
        SkinCareAiActivity activity = controller.get();
        // The consent dialog is the latest dialog shown during setup.
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_check_box).performClick();
        consent.findViewById(R.id.agree_btn).performClick();
        // Runs what the agree posted, letting the fragment start and open the camera before the
        // checks below.
        ShadowLooper.idleMainLooper();

        // The fragment's start opened the camera (the device's stand-in); on the first run it asks for the GPU benchmark.
        assertTrue(activity.fragment.isResumed());
        assertTrue(activity.fragment.skinCareCtrl.isReadyToResume());
        // getNextStartedActivity takes this intent off the queue, so the read after back sees the
        // launcher's intent.
        assertEquals(GpuBenchmarkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }
}
