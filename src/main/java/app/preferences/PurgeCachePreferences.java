/*
 * Stores one purge cache time as a long in a singleton named store, accepting it as decimal text
 * and ignoring input that is empty or does not parse.
 */
package app.preferences;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.pf.common.utility.Log;
import com.pf.common.utility.ModelPathDecoders;

public final class PurgeCachePreferences extends ModelPathDecoders {
    public final String logTag = "PurgeCachePreferences";

    public static final class InstanceHolder {
        public static final PurgeCachePreferences instance = new PurgeCachePreferences();

        public static PurgeCachePreferences getInstance() {
            return instance;
        }
    }

    public PurgeCachePreferences() {
        super("PurgeCachePreferences");
    }

    public static PurgeCachePreferences getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Called on worker thread.
     */
    @WorkerThread
    public long getPurgeCacheTime() {
        // Returns 0 until a value has been stored.
        return getLong("PURGE_CACHE_TIME", 0l);
    }


    /**
     * Called on worker thread.
     */
    @WorkerThread
    public void setPurgeCacheTime(String time) {
        // Null and empty text both return here without logging.
        if (TextUtils.isEmpty(time)) {
            return;
        }

        // For example "12345" stores 12345, while "12a" throws inside the try, is logged and
        // leaves the stored value unchanged.
        long value = 0;
        try {
            value = Long.parseLong(time);
        } catch (Throwable t) {
            Log.errorWithThrowable(logTag, "setPurgeCacheTime = " + time + " error.", t);
            return;
        }

        Log.debug(logTag, "setPurgeCacheTime = " + time);
        putLongIfChanged("PURGE_CACHE_TIME", value);
    }
}
