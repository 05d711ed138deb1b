/*
 * Builds the cloud album folder path by adding "/cloud_album" to the app data folder.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import com.torletro.youcammakeup.Globals;

public enum CloudAlbumFolderHelper {
    ;

    public static String getBaseFolder() {
        return Globals.getAppDataFolder();
    }

    public static String getCloudAlbumFolder() {
        return getBaseFolder() + "/cloud_album";
    }
}
