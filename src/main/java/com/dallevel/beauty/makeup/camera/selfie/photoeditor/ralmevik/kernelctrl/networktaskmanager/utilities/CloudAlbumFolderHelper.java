package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager.utilities;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.Globals;

/**
 * Holder for static path helpers only; an enum with no constants can never be instantiated.
 */
public enum CloudAlbumFolderHelper {
    ;

    public static String getBaseFolder() {
        return Globals.getAppDataFolder();
    }

    public static String getCloudAlbumFolder() {
        return getBaseFolder() + "/cloud_album";
    }
}
