package com.pf.common.android;

import app.context.PfCommon;

/** Whether this is a debug (debuggable) build of the app. */
public final class BuildInfo {
    private BuildInfo() {
    }

    public static boolean isDebugBuild() {
        return PfCommon.isDebuggable();
    }

    public static boolean a() {
        return isDebugBuild();
    }
}
