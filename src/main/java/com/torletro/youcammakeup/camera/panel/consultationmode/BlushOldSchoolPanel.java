// LiveCategoryCtrl.getPanel picks it for the live camera: the multi-brand consultation panel (consultation on, several SKU vendors)
// of BLUSH, as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class BlushOldSchoolPanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
