/*
 * Hosts a barcode camera screen whose fragment is added only after the camera permissions are
 * granted in onCreate. On a grant, CameraCtrl settings are restored and then the callback runs. If
 * requestAgain is called instead, the activity finishes. onNewIntent repeats the request with no
 * callback, so no new fragment is made, and notifyFragment reaches the fragment only after it
 * exists.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.torletro.youcammakeup.camera.BarcodeCamFragment;
import com.torletro.youcammakeup.camera.CameraCtrl;
import app.permissions.PermissionRequest;
import com.torletro.youcammakeup.activity.PromotionWebViewerActivity;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.Log;

public class BarcodeCamActivity extends BaseFragmentActivity {
    private static final String TAG = "BarcodeCamActivity";

    /**
     * Stays null until the grant callback adds the fragment.
     */
    private BarcodeCamFragment barcodeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.debug(TAG, "onCreate");

        setContentView(R.layout.activity_barcode);

        openCameraWithPermission(this::addBarcodeFragment);
    }

    private void addBarcodeFragment() {
        barcodeFragment = new BarcodeCamFragment();
        // replace clears any fragment already in cameraLayout, for instance one restored from
        // savedInstanceState. commitAllowingStateLoss avoids the exception a plain commit throws
        // after state is saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cameraLayout, barcodeFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void notifyFragment() {
        if (barcodeFragment != null) {
            barcodeFragment.onActivityNotify();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Log.debug(TAG, "onNewIntent");

        super.onNewIntent(intent);

        // With a null callback the permissions are checked again but the current fragment is kept.
        openCameraWithPermission(null);

        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged and passed to the superclass; they are not forwarded to
        // barcodeFragment.
        Log.verbose(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Requests the camera permissions, then sets up the camera and runs onGranted
    private void openCameraWithPermission(final Runnable onGranted) {
        PermissionRequest request = buildPermissionRequest().build();
        request.createPermissionObservable()
                .subscribe(new PermissionRequest.PermissionCallback(request) {
                    @Override
                    public void onGranted() {
                        // The camera settings that need the grant are restored before the fragment
                        // is added.
                        CameraCtrl.restoreSettings();

                        if (onGranted != null) {
                            onGranted.run();
                        }
                    }

                    @Override
                    public void requestAgain() {
                        BarcodeCamActivity.this.finish();
                    }
                }, ErrorHandler.DEFAULT);
    }

    /**
     * Camera permissions are the main set, promotion permissions the extra set, and
     * PromotionWebViewerActivity the target class.
     */
    private PermissionRequest.PermissionRequestBuilder buildPermissionRequest() {
        return PermissionHelper.builder(this, R.string.permission_camera_fail)
                .permissions(CameraCtrl.getCameraPermissions())
                .extraPermissions(CameraCtrl.getPromotionPermissions())
                .targetClass(PromotionWebViewerActivity.class);
    }
}
