/*
 * Attaches to a View, then receives its touch events and an enabled flag.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.view.MotionEvent;
import android.view.View;

public interface ViewEventListener {
    void attachView(View view);

    void onTouch(MotionEvent event, Boolean handled);

    void setEnabled(Boolean enabled);
}
