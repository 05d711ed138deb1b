// LiveCategoryCtrl.getNoneCategoryPanel's panel of the NONE category (no makeup category chosen):
// a plain live makeup panel that keeps the panel-shown state it is given.
package com.torletro.youcammakeup.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class NoneCategoryPanel extends LiveMakeupPanel {
    public boolean videoMode;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    /** No category is chosen, so the panel holds no controls: an empty view (the base panel reads its view). */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }
}
