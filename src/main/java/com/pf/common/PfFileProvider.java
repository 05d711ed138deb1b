package com.pf.common;

import androidx.core.content.FileProvider;

import app.context.PfCommon;

/**
 * The app's FileProvider, through which files from the app's folders are handed to other apps as
 * content URIs (res/xml/pf_file_paths.xml names the shared folders).
 */
public class PfFileProvider extends FileProvider {

    /** The authority the provider is registered under: the package name + ".fileprovider". */
    public static String getAuthority() {
        return PfCommon.getContext().getPackageName() + ".fileprovider";
    }
}
