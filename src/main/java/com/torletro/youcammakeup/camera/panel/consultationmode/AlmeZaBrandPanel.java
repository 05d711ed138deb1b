// LiveCategoryCtrl.getPanel picks it for the live camera: the one-brand consultation panel (consultation on, one SKU vendor, no brand wall)
// of EYE_CONTACT, as a plain live makeup panel.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.view.View;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

public class AlmeZaBrandPanel extends LiveMakeupPanel {
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }
}
