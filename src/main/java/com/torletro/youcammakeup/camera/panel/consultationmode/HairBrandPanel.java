// LiveCategoryCtrl.getPanel picks it for the live camera: the one-brand consultation panel (consultation on, one SKU vendor, no brand wall)
// of HAIR_DYE, as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class HairBrandPanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
