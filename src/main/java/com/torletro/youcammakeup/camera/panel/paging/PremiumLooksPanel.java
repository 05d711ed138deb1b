// Written for LiveCategoryCtrl.getPanel, which picks it for the PREMIUM_LOOKS category. The first
// commit holds no body for it: the paging looks panel, as is.
package com.torletro.youcammakeup.camera.panel.paging;

public class PremiumLooksPanel extends CameraLookPanel {
}
