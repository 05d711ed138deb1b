package app.convert;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;

/**
 * One load of a native library, as {@link FileConverter} starts it: ReLinker's loader instance
 * (FileConverter is a renamed copy of ReLinker's entry class), under the names its callers use.
 */
public class ConvertTask extends ReLinkerInstance {

    /**
     * Loads the library (its version may be null); with a listener the load runs on its own thread
     * and reports to it, without one it runs on the caller's thread.
     */
    public void start(Context context, String library, String version, final FileConverter.ConvertListener listener) {
        loadLibrary(context, library, version, listener == null ? null : new ReLinker.LoadListener() {
            @Override
            public void success() {
                listener.onComplete();
            }

            @Override
            public void failure(Throwable t) {
                listener.onError(t);
            }
        });
    }

    public ConvertTask withResultCallback(final FileConverter.ResultCallback callback) {
        log(callback == null ? null : new ReLinker.Logger() {
            @Override
            public void log(String message) {
                callback.onResult(message);
            }
        });
        return this;
    }
}
