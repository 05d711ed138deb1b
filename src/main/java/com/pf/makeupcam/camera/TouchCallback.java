package com.pf.makeupcam.camera;

import android.view.MotionEvent;
import android.view.View;

/** Taps on the camera preview, as the preview's gesture detector reports them. */
public interface TouchCallback {
    boolean onSingleTap(View view, MotionEvent event);

    void onLongPress(View view, MotionEvent event);
}
