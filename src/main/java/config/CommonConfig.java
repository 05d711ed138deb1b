package config;

import app.context.PfCommon;

/** Build-wide settings: whether this is a debug (debuggable) build. */
public final class CommonConfig {
    private CommonConfig() {
    }

    public static boolean isDebug() {
        return PfCommon.isDebuggable();
    }
}
