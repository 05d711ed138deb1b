// SkuPanel.LiveMakeupSkuPanel asks its live makeup panel for a sub type through it.
package com.torletro.youcammakeup.camera.panel;

import com.pf.ymk.model.ItemSubType;

/** A live camera panel that works on one item sub type of its beauty mode. */
public interface SubTypeCameraPanel {
    ItemSubType getItemSubType();
}
