package com.torletro.youcammakeup.widgetpool.panel.pip;

import android.net.Uri;

/**
 * A screen beside the camera panel that takes the links its page opens (BrandWallActivity).
 */
public interface CameraPanelListener {

    /** Whether the link is one the camera panel shows (a look link, CameraPanelUIControl.isLookUri). */
    boolean isPanelDeepLink(Uri uri);

    /** Handles a link of the app's or Beauty Circle's schemes; false when the link is none of them. */
    boolean handleDeepLink(Uri uri);
}
