// LiveCategoryCtrl.getPanel picks it for the live camera: the multi-brand consultation panel (consultation on, several SKU vendors)
// of HAIR_DYE, as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class HairOldSchoolPanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
