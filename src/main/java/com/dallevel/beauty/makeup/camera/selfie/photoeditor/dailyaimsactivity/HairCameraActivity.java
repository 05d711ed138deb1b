package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.Globals;

public class HairCameraActivity extends CameraActivity
{

    public HairCameraActivity()
    {
    }

    protected void onPause()
    {
        super.onPause();
        // Records this screen as the last view every time it pauses.
        Globals.getInstance().setLastViewName("peltaRelCameraView");
    }
}
