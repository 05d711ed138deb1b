/*
 * Checks the path from the test settings' camera row to the camera info page, and the page's
 * contents. With camera permission granted and one front camera registered, clicking the row
 * starts the info page. The test builds that page from the captured intent and waits for its list
 * to fill. It then checks the single row's facing label and that clicking the row opens the
 * parameters dialog.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.TestSettingActivity2;
import com.torletro.youcammakeup.camera.CameraCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import w.PreferenceItemView;

/** The test settings' camera info page (opened once the camera permission is granted) lists each camera. */
@RunWith(RobolectricTestRunner.class)
public class ShowAllCameraInfoActivityTest {

    @After
    public void tearDown() {
        // Removes the camera registered by the test so later tests don't see it.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void eachCameraIsListedWithItsFacingAndOpensItsParameters() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        // The test settings' "show all camera info" row asks for the camera, then opens the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        // The first child of the camera list is the row that opens the page.
        TestSettingActivity2 settings = Robolectric.buildActivity(TestSettingActivity2.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.camera_list)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities instead of launching them, so the page is built
        // from this intent below.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowAllCameraInfoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ShowAllCameraInfoActivity> controller = Robolectric.buildActivity(ShowAllCameraInfoActivity.class, intent).setup();
        ViewGroup rows = controller.get().findViewById(R.id.list_show_all_camera_info);
        // The rows fill in asynchronously, so this waits at most 500 × 20 ms, about ten seconds,
        // idling the main looper on each pass.
        for (int i = 0; i < 500 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // There is one row per registered camera, so exactly one here.
        assertEquals(1, rows.getChildCount());
        PreferenceItemView row = (PreferenceItemView) rows.getChildAt(0);
        assertEquals(controller.get().getString(R.string.test_setting_front_camera), row.getValue().toString());

        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog title is matched as a literal string.
        assertEquals("Camera Flatten", shadowOf(dialog).getTitle().toString());
        controller.pause().stop().destroy();
    }
}
