/*
 * Hosts the barcode camera fragment, which is shown after a consent dialog and a camera permission
 * check. onCreate shows the consent dialog through BipaConsentManager. Its retry callbacks call
 * requestCameraPermission, which puts the fragment into cameraLayout on either permission outcome,
 * and a denial finishes the activity. Back presses go to the fragment once it exists.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.camera.BarcodeCamFragment;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.utility.BipaDialogCallback;
import com.torletro.youcammakeup.utility.BipaDialogPresenter;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import app.lanmelor.BipaConsentManager;

public class BarcodeCamActivity extends BaseFragmentActivity {
  public BarcodeCamFragment cameraFragment;
  public PermissionHint permissionHint = new PermissionHint();
  public BipaConsentManager permissionRequester = new BipaConsentManager();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The saved state is passed on, so showCameraFragment uses replace to swap out any fragment
    // the manager restored.
    super.onCreate(savedInstanceState);
    Log.debug("BarcodeCamActivity", "onCreate");
    setContentView(R.layout.activity_barcode);
    checkCameraPermission();
  }

  @Override
  public void onNewIntent(final Intent intent) {
    Log.debug("BarcodeCamActivity", "onNewIntent");
    super.onNewIntent(intent);
    // Rechecks permissions with no callbacks; no new fragment is shown here.
    permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
      CameraCtrl.getCameraPermissions(), CameraCtrl.getPromotionPermissions(), null, null);
    setIntent(intent);
  }

  private void requestCameraPermission() {
    Runnable showCameraRunnable = () -> showCameraFragment();
    // Both outcomes run the same runnable, so the fragment is shown whether or not the check
    // passes.
    permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
      CameraCtrl.getCameraPermissions(), CameraCtrl.getPromotionPermissions(), showCameraRunnable, showCameraRunnable);
  }

  private void showCameraFragment() {
    cameraFragment = new BarcodeCamFragment();
    // replace removes whatever is already in cameraLayout, so repeated calls keep a single camera
    // fragment there.
    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.cameraLayout, cameraFragment)
      .commitAllowingStateLoss();
  }

  private void checkCameraPermission() {
    permissionRequester.show(this, new BipaDialogPresenter(this, new BipaDialogCallback() {
      @Override
      public void onPermissionRetry() {
        retryCameraPermission(BarcodeCamActivity.this);
      }

      @Override
      public void onPermissionDenied() {
        BarcodeCamActivity.this.finish();
      }

      @Override
      public void onPermissionRetryFallback() {
        retryCameraPermission(BarcodeCamActivity.this);
      }
    }));
  }

  public static void retryCameraPermission(BarcodeCamActivity activity) {
    activity.requestCameraPermission();
  }

  @Override
  public void handleBackPress() {
    // Before the fragment is created, back presses are ignored.
    BarcodeCamFragment fragment = cameraFragment;
    if (fragment != null) {
      fragment.handleBack();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.verbose("BarcodeCamActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
    // Results go only to the superclass; this activity does not pass them to the fragment itself.
    super.onActivityResult(requestCode, resultCode, data);
  }
}
