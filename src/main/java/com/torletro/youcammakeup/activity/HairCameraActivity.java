/*
 * Camera screen that, after base pause handling, releases a view held by Globals.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.Globals;

public class HairCameraActivity extends CameraActivity {
    @Override
    public void onPause() {
        super.onPause();

        final Globals ymk = Globals.getInstance();
        ymk.releaseView("peltaRelCameraView");
    }
}
