package com.torletro.youcammakeup.skincare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import app.lanmelor.BipaPreferences;
import com.torletro.youcammakeup.activity.PortraitEditorTest;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The skin camera's shot: a picture without a face goes back to the preview, one with a face goes on to the analysis. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SkinCameraShotTest.PictureCamera.class)
public class SkinCameraShotTest {

    /** The device's camera, whose shot is the JPEG the test hands it. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, null);
        }
    }

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<SkinCareAiActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ShadowCamera.clearCameraInfo();
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The shutter (a tap on the preview) takes the picture; the shot's handling runs. */
    private void shoot(SkinCareAiActivity activity, Bitmap picture) {
        PictureCamera.picture = jpeg(picture);
        activity.fragment.cameraView.performClick();
        for (int i = 0; i < 20; i++) {
            main.poll(500);
            main.idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void aShotWithAFaceGoesOnToTheAnalysisAndOneWithoutGoesBackToThePreview() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        controller = Robolectric.buildActivity(SkinCareAiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinCareAiActivity.class)).setup();
        main.idleFor(Duration.ofSeconds(2));
        SkinCareAiActivity activity = controller.get();

        Bitmap plain = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(200, 160, 140));
        shoot(activity, plain);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ModelDownloadDialog.class.getName()));

        // The analysis first asks for its models (none is downloaded here).
        shoot(activity, PortraitEditorTest.drawPortrait());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ModelDownloadDialog.class.getName()));
    }
}
