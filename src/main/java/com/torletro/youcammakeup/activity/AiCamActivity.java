/*
 * Hosts the AI camera fragment, which is added only after a consent dialog and a camera permission
 * check. onCreate shows the consent dialog through BipaConsentManager. Both retry callbacks go to
 * requestCameraPermission, which calls showCameraFragment on either permission outcome, and a
 * denial finishes the activity. Back presses and activity results are passed to the fragment once
 * it exists.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.camera.AiCamFragment;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.utility.BipaDialogCallback;
import com.torletro.youcammakeup.utility.BipaDialogPresenter;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import app.lanmelor.BipaConsentManager;

public final class AiCamActivity extends BaseFragmentActivity {

  public AiCamFragment cameraFragment;
  public PermissionHint permissionHint = new PermissionHint();
  public BipaConsentManager permissionRequester = new BipaConsentManager();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Passing null instead of the saved state keeps the fragment manager from restoring an earlier
    // fragment, so the camera fragment is added only through the permission path.
    super.onCreate(null);
    Log.debug("AiCamActivity", "Create");
    setContentView(R.layout.activity_skin_care);
    checkCameraPermission();
  }

  @Override
  public void onNewIntent(final Intent intent) {
    Log.debug("AiCamActivity", "NewIntent");
    super.onNewIntent(intent);
    // Rechecks permissions with no callbacks, so a new intent never adds another fragment.
    permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
      CameraCtrl.getCameraPermissions(), CameraCtrl.getPromotionPermissions(), null, null);
    setIntent(intent);
  }

  public final void requestCameraPermission() {
    // The same runnable is given for both permission outcomes, so the fragment is shown either
    // way.
    Runnable showCameraRunnable = () -> showCameraFragment();
    permissionHint.checkPermissions(this, getLifecycle(), PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
      CameraCtrl.getCameraPermissions(), CameraCtrl.getPromotionPermissions(), showCameraRunnable, showCameraRunnable);
  }

  public final void showCameraFragment() {
    // commitAllowingStateLoss lets the transaction go ahead even if the activity's state has
    // already been saved.
    cameraFragment = new AiCamFragment();
    getSupportFragmentManager()
      .beginTransaction()
      .add(R.id.cameraLayout, cameraFragment)
      .commitAllowingStateLoss();
  }

  public final void checkCameraPermission() {
    permissionRequester.show(this, new BipaDialogPresenter(this, new BipaDialogCallback() {
      @Override
      public void onPermissionRetry() {
        retryCameraPermission(AiCamActivity.this);
      }

      @Override
      public void onPermissionDenied() {
        AiCamActivity.this.finish();
      }

      @Override
      public void onPermissionRetryFallback() {
        retryCameraPermission(AiCamActivity.this);
      }
    }));
  }

  public static void retryCameraPermission(AiCamActivity activity) {
    activity.requestCameraPermission();
  }

  @Override
  public void handleBackPress() {
    // Before the fragment is created, back presses are ignored.
    AiCamFragment fragment = cameraFragment;
    if (fragment != null) {
      fragment.goBack();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.verbose("AiCamActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
    super.onActivityResult(requestCode, resultCode, data);
    // Results reach the fragment only after it has been created.
    if (cameraFragment != null) {
      cameraFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
