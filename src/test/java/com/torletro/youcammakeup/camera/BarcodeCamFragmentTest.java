package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.BarcodeCamActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCamFragmentTest {

    @Test
    public void theBarcodeScannerOpensOnceTheCameraIsGranted() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getPromotionPermissions().toArray(new String[0]));
        // The scanner deep link's screen (IntentLauncher.startBarcodeCam).
        BarcodeCamActivity activity = Robolectric.buildActivity(BarcodeCamActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.cameraLayout);
        assertTrue(fragment instanceof BarcodeCamFragment && fragment.isResumed());
        assertNotNull(fragment.requireView().findViewById(R.id.barcode_cam_camera_view));
    }
}
