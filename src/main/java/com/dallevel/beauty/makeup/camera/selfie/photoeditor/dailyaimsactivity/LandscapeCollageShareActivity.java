/*
 * Serves as an entry activity that locks landscape when the current consultation brand enables it,
 * clears the launch source and redirects to the page named in its intent. Camera launches go
 * through redirectToCamera with default camera settings, and other launches go through
 * redirectToPage. Both get a dismiss listener that reapplies the current image state and then
 * finishes this activity.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.StateController;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.pf.makeupcam.camera.CameraSettings;

public class LandscapeCollageShareActivity extends BaseFragmentActivity implements LandscapeMarker {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConsultationModeUnit.getCurrentBrand().isLandscapeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Globals.getInstance().setLaunchSource(null);

        CameraRedirectPageUnit.Page sharePage = CameraRedirectPageUnit.Page.fromIntent(getIntent());
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The image state current at dismissal time is applied before the activity
                // finishes.
                StateController.getInstance().apply(com.torletro.youcammakeup.imagestate.ImageStateCenter.instance.getCurrentState());
                finish();
            }
        };
        // The intent decides whether the redirect goes through the camera or straight to the page.
        if (CameraCtrl.isLaunchedForCamera(getIntent())) {
            CameraRedirectPageUnit.redirectToCamera(sharePage, this, CameraSettings.DEFAULT, false, onDismissListener);
        } else {
            CameraRedirectPageUnit.redirectToPage(sharePage, this, onDismissListener);
        }
    }
}
