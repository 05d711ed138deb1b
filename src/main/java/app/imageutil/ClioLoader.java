/*
 * Loads the native library cliofxsdk through ReLinker with the application context, guarded by a
 * static flag so that later calls do nothing. Success or failure is only logged. The flag is set
 * before the load starts, so a failed load is not retried.
 */
package app.imageutil;

import com.torletro.youcammakeup.Globals;
import com.pf.common.utility.Log;

import com.getkeepsafe.relinker.ReLinker;

// Ensure loading the Clio SDK library one time.
public final class ClioLoader {
    private static final String TAG = "LoadLibraryUtil";
    public static boolean loaded = false;

    public static void load() {
        if (!loaded) {
            loaded = true;
            ReLinker.loadLibrary(Globals.getAppContext(), "cliofxsdk", new ReLinker.LoadListener() {
                @Override
                public void failure(Throwable throwable) {
                    Log.errorWithThrowable(TAG, "Load clio failed", throwable);
                }

                @Override
                public void success() {
                    Log.debug(TAG, "Load clio done");
                }
            });
        }
    }
}
