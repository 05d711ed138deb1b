/*
 * Developer folder path, built once at class load from the storage path, with a trailing slash.
 */
package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.Globals;

public class DeveloperPaths {
    public static final String DEVELOPER_DIR = Globals.getStoragePath() + "/developer/";
}
