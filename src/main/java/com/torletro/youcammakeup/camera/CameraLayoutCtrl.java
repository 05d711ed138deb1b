// CameraCtrl's layout control: it lays the camera screen out again on an orientation change and
// takes the preview's layout reports.
package com.torletro.youcammakeup.camera;

import android.view.View;

public final class CameraLayoutCtrl {
    private final View root;
    /** What reported the last finished layout of the preview (CameraCtrl.updatePreviewLayout's listener). */
    private Object lastLayoutSource;

    public CameraLayoutCtrl(View root) {
        this.root = root;
    }

    public void relayout() {
        root.requestLayout();
    }

    public void notifyLayout(Object source) {
        lastLayoutSource = source;
    }
}
