/*
 * Records once, when the class loads, whether the device declares OpenGL ES 3.0 or later, reading
 * the configuration through PfCommon's app context.
 */
package graphics;

import android.app.ActivityManager;
import android.content.Context;

import app.context.PfCommon;

/**
 * What the device's OpenGL ES supports, read once from its configuration.
 */
public final class OpenGlCapabilities {

    public static final boolean gles30Supported = readGlEsVersion() >= 0x30000;

    private OpenGlCapabilities() {
    }

    private static int readGlEsVersion() {
        ActivityManager manager = (ActivityManager) PfCommon.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity manager the version reads as 0, so the flag is false.
        return manager == null ? 0 : manager.getDeviceConfigurationInfo().reqGlEsVersion;
    }
}
