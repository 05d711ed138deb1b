// LiveCategoryCtrl.getPanel picks it for the PREMIUM_LOOKS category: the paging looks panel, as is.
package com.torletro.youcammakeup.camera.panel.paging;

public class PremiumLooksPanel extends CameraLookPanel {
}
