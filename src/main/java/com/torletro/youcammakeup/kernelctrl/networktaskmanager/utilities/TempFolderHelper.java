/*
 * An enum with no constants, used only to hold static path helpers. Since isExternal always
 * returns false, getBaseDir uses the internal storage path, and getTempDir appends "/temp" to it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import com.torletro.youcammakeup.Globals;

/** Helps building or accessing tempFolder path for YMK. */
public enum TempFolderHelper {
    ;

    public static TempFolderHelper[] all() { return new TempFolderHelper[0]; }

    public static String getBaseDir() {
        return isExternal() ? Globals.getExternalStoragePath() : Globals.getInternalStoragePath();
    }

    public static boolean isExternal() {
        return false;
    }

    public static String getTempDir() {
        return getBaseDir() + "/temp";
    }
}
