// CameraCtrl.showPreviousImage's listener: the thumbnail of the last saved picture opens the
// editor's photo library, where that picture stands first.
package com.torletro.youcammakeup.camera;

import android.view.View;

import app.multilayer.IntentLauncher;

public final class PreviousImageClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    public PreviousImageClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onClick(View view) {
        IntentLauncher.startEditViewLibrary(ctrl.activity);
    }
}
