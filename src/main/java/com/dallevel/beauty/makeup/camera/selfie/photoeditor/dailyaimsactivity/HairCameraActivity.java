/*
 * A camera screen that, after the standard pause handling, records "peltaRelCameraView" in Globals
 * as the paused view name.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.CameraActivity;

public class HairCameraActivity extends CameraActivity
{

    public HairCameraActivity()
    {
    }

    public void onPause()
    {
        super.onPause();
        Globals.getInstance().setPausedViewName("peltaRelCameraView");
    }
}
