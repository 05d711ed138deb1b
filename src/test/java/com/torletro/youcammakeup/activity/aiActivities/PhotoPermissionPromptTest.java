/*
 * Checks the photo permission prompt of the AI fashion screen. Asking for photo access without
 * storage permission shows a dialog whose positive button has the modern picker label, and
 * clicking it makes the screen request permissions from the platform.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoPermissionPromptTest {

    @Test
    public void theRoomsPhotoPromptAsksAndroidForThePhotos() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<AiFashionActivity> controller = Robolectric.buildActivity(AiFashionActivity.class).setup();
        AiFashionActivity room = controller.get();
        // The rooms' photo pick without the storage permission (runAfterPermission's branch).
        room.requestPhotoPermission(() -> { });
        ShadowLooper.idleMainLooper();

        // The latest dialog is the prompt; its positive button is the one checked and clicked.
        TextView allow = ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive);
        assertEquals(room.getString(R.string.permission_photo_picker_button_modern), allow.getText().toString());
        allow.performClick();
        ShadowLooper.idleMainLooper();
        // A platform permission request appears as an activity started for a result with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(room).getNextStartedActivityForResult().intent.getAction());
        // Ends the screen's lifecycle inside the test.
        controller.pause().stop().destroy();
    }
}
