package com.torletro.youcammakeup.core;

import dalvik.system.PathClassLoader;

import app.context.PfCommon;

import java.io.File;

public final class VenusLibraryPath {

    /**
     * Returns the native lib directory that hosts the "perfect" library.
     */
    public static String getNativeLibDir() {
        // Works only when the app class loader is a PathClassLoader; findLibrary gives the full
        // path of the "perfect" library, and getParent keeps its directory.
        String dir = ((PathClassLoader) PfCommon.getContext().getClassLoader()).findLibrary("perfect");
        return new File(dir).getParent();
    }
}
