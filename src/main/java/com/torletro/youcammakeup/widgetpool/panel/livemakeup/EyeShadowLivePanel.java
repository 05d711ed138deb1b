// LiveCategoryCtrl.getPanel picks it for the live camera: the consultation live panel (consultation on, no SKU vendor matches)
// of EYE_SHADOW, as a plain live makeup panel.
package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

import android.view.View;

import com.pf.ymk.model.BeautyMode;

public class EyeShadowLivePanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
