package com.torletro.youcammakeup.core;

import dalvik.system.PathClassLoader;

import app.context.PfCommon;

import java.io.File;

public final class VenusLibraryPath {

    /**
     * Returns the native lib directory that hosts the "perfect" library.
     */
    public static String getNativeLibDir() {
        // With the app class loader a PathClassLoader, findLibrary gives the full path of the
        // "perfect" library, and getParent keeps its directory. A host that loads the app with
        // another class loader (Robolectric) has the app's native library directory itself.
        ClassLoader loader = PfCommon.getContext().getClassLoader();
        if (!(loader instanceof PathClassLoader)) {
            return PfCommon.getContext().getApplicationInfo().nativeLibraryDir;
        }
        String dir = ((PathClassLoader) loader).findLibrary("perfect");
        return new File(dir).getParent();
    }
}
