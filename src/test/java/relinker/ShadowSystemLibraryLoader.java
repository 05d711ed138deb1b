package relinker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native library loader behind ReLinker (the app's FileConverter). The host holds none of
 * the app's native libraries; the imaging engine's library, venus, stands in Java (the jniproxy stand-ins), so its
 * load succeeds, and any other library is missing, as on a device that lacks it.
 * Named in robolectric.properties (with SystemLibraryLoader among the instrumented classes), so the start and every
 * test run on it.
 */
@Implements(className = "com.getkeepsafe.relinker.SystemLibraryLoader")
public class ShadowSystemLibraryLoader {

    @Implementation
    protected void loadLibrary(String libraryName) {
        if (!"venus".equals(libraryName)) {
            throw new UnsatisfiedLinkError("no " + libraryName + " on this host");
        }
    }
}
