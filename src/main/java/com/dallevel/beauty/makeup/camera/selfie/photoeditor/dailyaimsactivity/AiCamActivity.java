/*
 * Hosts a camera screen whose fragment is created only after the user grants the camera
 * permissions. onCreate asks for the permissions and passes addCameraFragment as the callback. The
 * grant callback first hands the request to CameraCtrl, then adds the fragment. onNewIntent asks
 * again without a callback, so the existing fragment is kept, and a denial at either point
 * finishes the activity. Notifications and activity results reach the fragment only once it
 * exists.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.CameraFragment;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.activity.LauncherActivity;

public final class AiCamActivity extends BaseFragmentActivity {

    private static final String TAG = "AiCamActivity";
    /**
     * Null until the first grant adds the fragment, hence the null checks before each use.
     */
    private CameraFragment cameraFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(null);
        Log.debug(TAG, "Create");

        setContentView(R.layout.activity_skin_care);

        openCameraWithPermission(this::addCameraFragment);
    }

    private void addCameraFragment() {
        cameraFragment = new CameraFragment();
        // commitAllowingStateLoss lets the add run from the asynchronous grant callback even after
        // the activity state has been saved, where a plain commit would throw.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.cameraLayout, cameraFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Camera permissions from CameraCtrl are required, its optional ones are asked for too, and
     * LauncherActivity is given as the fallback target.
     */
    private PermissionRequest.Builder buildPermissionRequest() {
        return PermissionHelper.builder(this, R.string.permission_camera_fail)
                .require(CameraCtrl.getRequiredPermissions())
                .optional(CameraCtrl.getOptionalPermissions())
                .fallbackActivity(LauncherActivity.class);
    }

    @Override
    public void notifyFragment() {
        if (cameraFragment != null) {
            cameraFragment.onActivityNotify();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Log.debug(TAG, "NewIntent");
        super.onNewIntent(intent);

        // Passing null checks the permissions again without adding a second fragment.
        openCameraWithPermission(null);

        // Set after the request is started, so getIntent returns the new intent from then on.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.verbose(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);

        if (cameraFragment != null) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Requests the camera permissions, then sets up the camera and runs onGranted
    private void openCameraWithPermission(final Runnable onGranted) {
        PermissionRequest request = buildPermissionRequest().build();
        request.request()
                .subscribe(new PermissionRequest.Callback(request) {
                    @Override
                    public void onGranted() {
                        CameraCtrl.onPermissionsGranted(AiCamActivity.this, request);

                        if (onGranted != null) {
                            onGranted.run();
                        }
                    }

                    @Override
                    public void onDenied() {
                        AiCamActivity.this.finish();
                    }
                }, ErrorHandler.DEFAULT);
    }
}
