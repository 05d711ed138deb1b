// LiveCategoryCtrl.getPanel picks it for the live camera: the consultation live panel (consultation on, no SKU vendor matches)
// of FACE_CONTOUR, as a plain live makeup panel.
package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

import android.view.View;

import com.pf.ymk.model.BeautyMode;

public class ContourLivePanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
