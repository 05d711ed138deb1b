// LiveCategoryCtrl.getPanel picks it for the live camera: the one-brand consultation panel (consultation on, one SKU vendor, no brand wall)
// of FACE_CONTOUR, as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class ContourBrandPanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
