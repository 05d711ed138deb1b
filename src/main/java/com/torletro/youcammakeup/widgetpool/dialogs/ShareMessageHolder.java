/*
 * Holds the share message string, read once from the application resources through Globals when
 * the class is first used and kept unchanged afterwards.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public final class ShareMessageHolder {
    public static final String shareMessage;

    static {
        shareMessage = Globals.getInstance().getResources().getString(R.string.Share_Share_Message);
    }
}
