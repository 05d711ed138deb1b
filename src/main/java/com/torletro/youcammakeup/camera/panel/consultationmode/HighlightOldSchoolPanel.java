// LiveCategoryCtrl.getPanel picks it for the live camera: the multi-brand consultation panel (consultation on, several SKU vendors)
// of FACE_CONTOUR, as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class HighlightOldSchoolPanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
