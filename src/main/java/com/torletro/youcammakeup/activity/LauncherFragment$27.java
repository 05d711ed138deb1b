/*
 * Click handler for a launcher tile that opens the live camera. A tap hides the try-more hint when
 * consultation mode is off. Then, only when checkDeviceSupported() returns false, it marks the
 * fragment busy, disables the tiles and requests camera permissions. Once they are granted,
 * goNextPage either opens the current brand's camera deep link in consultation mode or logs launch
 * events, starts the camera activity and finishes the fragment's activity. Each step writes a
 * debug line under the same tag.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;
import com.torletro.youcammakeup.clflurry.YMKLauncherTileClicksEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.consultation.ConsultationLogger;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.permission.RuntimePermissions;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;

class LauncherFragment$27 implements View.OnClickListener {
    /**
     * Enclosing fragment whose busy flag, tiles, hint button and activity this handler reads and
     * changes.
     */
    final LauncherFragment fragment;

    LauncherFragment$27(LauncherFragment launcherFragment) {
        this.fragment = launcherFragment;
    }

    @Override
    public void onClick(View view) {
        // The hint is hidden, and recorded in preferences as shown, only outside consultation mode
        // and only when the button exists.
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && this.fragment.tryMoreButton != null) {
            PreferenceHelper.setTryMoreHintShown(true);
            this.fragment.tryMoreButton.setVisibility(View.INVISIBLE);
        }
        Log.debug("YMK173022-0001", "MemoryDumper");
        Log.debug("YMK173022-0001", "showNoCameraHint");
        if (!this.fragment.checkDeviceSupported()) {
            Log.debug("YMK173022-0001", "isButtonClicked=" + this.fragment.tileClickBusy);
            // The busy flag stops a second tap from starting another permission request while one
            // is pending. It is set before the tiles are disabled and the request is made.
            if (fragment.tileClickBusy) {
                Log.debug("YMK173022-0001", "isButtonClicked return");
                return;
            }
            fragment.tileClickBusy = true;
            Log.debug("YMK173022-0001", "setButtonClickable");
            fragment.setTilesClickable(false);
            // When the activity is no longer alive, no request is made, but the flag and the
            // disabled tiles stay as set above.
            if (ActivityUtils.isAlive(fragment.getActivity())) {
                Log.debug("YMK173022-0001", "createCameraPermissions");
                RuntimePermissions permissions = createCameraPermissions(fragment.getActivity());
                Log.debug("YMK173022-0001", "RuntimePermissions#requestPermissions");
                // goNextPage runs only from the grant callback. Errors from the request stream go
                // to the default error handler.
                permissions.requestPermissions().subscribe(new RuntimePermissions.PermissionCallback(permissions, 1) {
                    @Override
                    public void onPermissionGranted() {
                        Log.debug("YMK173022-0001", "turnOnGpsWhenPermissionGranted");
                        CameraCtrl.turnOnGpsWhenPermissionGranted(LauncherFragment$27.this.fragment.getActivity(), permissions);
                        Log.debug("YMK173022-0001", "goNextPage");
                        goNextPage();
                    }
                }, ErrorHandler.DEFAULT);
            }
            Log.debug("YMK173022-0001", "end of method");
            return;
        }
        Log.debug("YMK173022-0001", "showNoCameraHint return");
    }

    /**
     * Camera permissions are marked required and promotion permissions optional, and the builder
     * gets the camera-failure string resource. checkNotNull rejects a null activity before the
     * builder is used.
     */
    private RuntimePermissions createCameraPermissions(Activity activity) {
        NonNullChecks.checkNotNull(activity);
        return PermissionHelper.builder(activity, R.string.permission_camera_fail).requiredPermissions(CameraCtrl.getCameraPermissions()).optionalPermissions(CameraCtrl.getPromotionPermissions()).build();
    }

    final void goNextPage() {
        // Both the activity and the fragment must pass the access check. If either fails, the
        // method does nothing.
        if (AccessChecker.allOf(AccessChecker.of(this.fragment.getActivity()), AccessChecker.of(this.fragment)).pass()) {
            Log.debug("YMK173022-0001", "getMakeupCamDeepLink");
            String deepLink = ConsultationModeUnit.getCurrentBrand().getMakeupCamDeepLink();
            Log.debug("YMK173022-0001", "check consultation mode and deep link");
            // The deep link is used only when consultation mode is active and the brand link is
            // non-empty. For example, with consultation off and any link, the events are logged
            // and the camera is started.
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && !deepLink.isEmpty()) {
                Log.debug("YMK173022-0001", "startDeepLink");
                startDeepLink(deepLink);
                return;
            }
            Log.debug("YMK173022-0001", "logEvent");
            logLaunchEvent();
            Log.debug("YMK173022-0001", "startCameraActivity");
            startCameraActivity();
            this.fragment.meraAD.ADD_Chalao();
        }
    }

    /**
     * Any throwable from the action URL launch is caught, written to both the debug and
     * consultation logs, and shown as an unsupported-deeplink dialog whose button only dismisses
     * it.
     */
    private void startDeepLink(String deepLink) {
        try {
            Log.debug("YMK173022-0001", "startActivityByActionUrl start");
            ActionUrlHelper.startActivityByActionUrl(deepLink, this.fragment.getActivity(), new Intent());
            Log.debug("YMK173022-0001", "startActivityByActionUrl end");
        } catch (Throwable throwable) {
            Log.debug("YMK173022-0001", "startActivityByActionUrl failed", throwable);
            ConsultationLogger.log("YMK173022-0001", " startActivityByActionUrl failed", throwable);
            ActionUrlHelper.showAlertDialog(this.fragment.getActivity(), R.string.Message_Dialog_unsupported_deeplink, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            Log.debug("YMK173022-0001", "showAlertDialog end", throwable);
        }
    }

    /**
     * Sends the tile-click and launcher events and sets the live camera source to the launcher
     * before the camera is started.
     */
    private void logLaunchEvent() {
        new YMKLauncherTileClicksEvent(YMKLauncherTileClicksEvent.LauncherTileName.LiveMakeup).send();
        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.CAM, YMKLauncherEvent.Operation.CLICK).send();
        YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.LAUNCHER);
    }

    private void startCameraActivity() {
        Log.debug("YMK173022-0001", "HangUp.filter(LauncherFragment)");
        // A second access check on the fragment alone. The hosting activity is finished right
        // after the camera activity starts.
        if (AccessChecker.of(this.fragment).pass()) {
            Log.debug("YMK173022-0001", "startCameraActivity");
            CameraLauncher.startCameraActivity((Context) this.fragment.getActivity());
            Log.debug("YMK173022-0001", "finish Activity");
            this.fragment.finishActivity();
        }
    }
}
