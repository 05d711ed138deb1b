/*
 * Builds the temp folder path: the storage root that isInternalStorage chooses, plus "/temp".
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager.utilities;

import com.torletro.youcammakeup.Globals;

public enum TempFolderHelper {

    ;
    public static String getTempFolder() {
        return getTempRoot() + "/temp";
    }

    public static String getTempRoot() {
        // isInternalStorage always returns false, so this method always returns the app data
        // folder.
        if (isInternalStorage()) {
            return Globals.getInternalStoragePath();
        }
        return Globals.getAppDataFolder();
    }

    public static boolean isInternalStorage() {
        return false;
    }
}
