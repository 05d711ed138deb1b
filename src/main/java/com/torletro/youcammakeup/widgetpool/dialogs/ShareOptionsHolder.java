/*
 * Holds the share options string, read once from the application resources through Globals when
 * the class is first used and kept unchanged afterwards.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public final class ShareOptionsHolder {
    public static final String shareOptions;

    static {
        shareOptions = Globals.getInstance().getResources().getString(R.string.Share_Share_Options);
    }
}
