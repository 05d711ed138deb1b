// LiveCategoryCtrl.getPanel picks it for the SKINCARE category: the skincare panel of a video consultation's photo camera,
// as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class SkinCarePanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_CARE;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
