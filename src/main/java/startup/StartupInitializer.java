package startup;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.BcLib;
import com.torletro.youcammakeup.Globals;

import io.reactivex.internal.functions.Functions;

/**
 * The app-wide startup work that the camera and AI screens run right before their base onCreate.
 * Such a screen can be the first one a process starts (a restored task or a deep link skips the
 * splash), so it sets up here what the app's globals hand out: the Beauty Circle library (its
 * preferences, resource tables, folders and stored account; BcLib does the slow part in the
 * background) and the device's year class, which the camera's settings read. Runs once per process.
 */
public final class StartupInitializer {
    private static final String TAG = "StartupInitializer";

    private static boolean initialized;

    private StartupInitializer() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.debug(TAG, "initialize");
        BcLib.getInstance();
        // Globals.deviceYearClass is cached: computing it now lets the camera read it without waiting.
        Globals.deviceYearClass.subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }
}
