// CameraCtrl and VideoRecordingCtrl show and reset it: the live camera's retouch panel (face
// reshape, skin smoothing, teeth whitening), as a plain live makeup panel with the members its
// callers use.
package com.torletro.youcammakeup.camera.panel;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class LiveRetouchPanel extends LiveMakeupPanel {
    /** Which side a reshape slider acts on (RetouchHelper maps LEFT/RIGHT to the one-sided modes). */
    public enum DetailButton {
        OVERALL, LEFT, RIGHT
    }

    /** The retouch mode the panel shows; the first face mode at first. */
    public BeautyMode currentMode = RetouchHelper.getFaceModes().get(0);
    /** Whether the panel's overlay shows; video recording hides it and shows it again. */
    public boolean overlayVisible = true;

    @Override
    public BeautyMode getBeautyMode() {
        return currentMode;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }

    /** After RetouchHelper.resetRetouch: the panel shows the reset intensities. */
    public void resetSliders() {
        refresh();
    }

    public void hideOverlay() {
        overlayVisible = false;
    }

    public void showOverlay() {
        overlayVisible = true;
    }
}
