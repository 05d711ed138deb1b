// SkuPanel.OneBrandSkuPanel is built over it.
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.app.Activity;

import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.SubTypeCameraPanel;

/**
 * A one-brand live camera panel (consultation with one SKU vendor): the SKU panel over it opens and
 * closes like the consultation's (CameraBasePanel.onPanelShown / onPanelHidden).
 */
public abstract class PatternItemView extends CameraBasePanel implements SubTypeCameraPanel {

    /** The brand's SKU panel opened over the camera. */
    public static void onBrandPanelShown(Activity activity) {
        CameraBasePanel.onPanelShown(activity);
    }

    /** The brand's SKU panel closed. */
    public static void onBrandPanelHidden(Activity activity) {
        CameraBasePanel.onPanelHidden(activity);
    }
}
