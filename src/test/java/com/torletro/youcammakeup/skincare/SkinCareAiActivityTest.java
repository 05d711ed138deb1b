package com.torletro.youcammakeup.skincare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.lanmelor.BipaPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SkinCareAiActivityTest {

    /** The consent given here is kept by the app's own preferences; later classes start without it. */
    @After
    public void removeConsent() {
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void afterConsentThePermissionPromptAsksAndroidForTheCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher's start (IntentLauncher.startSkinCareAi); the camera permission is not granted yet.
        SkinCareAiActivity activity = Robolectric.buildActivity(SkinCareAiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinCareAiActivity.class)).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_check_box).performClick();
        consent.findViewById(R.id.agree_btn).performClick();
        ShadowLooper.idleMainLooper();

        TextView allow = activity.permissionHint.dialog.findViewById(R.id.alertDialog_buttonPositive);
        assertEquals(activity.getString(R.string.live_permission_allow_modern), allow.getText().toString());
        allow.performClick();
        ShadowLooper.idleMainLooper();

        // The system's permission request; the camera fragment after it stops at the GL preview.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
