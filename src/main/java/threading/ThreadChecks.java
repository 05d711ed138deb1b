/*
 * Checks which thread the caller is on, using PfCommon.isOnMainThread. A wrong thread is reported
 * by passing an AssertionError to Log.wtfWithThrowable; the error is not thrown here.
 */
package threading;

import app.context.PfCommon;

import com.pf.common.utility.Log;

public final class ThreadChecks {
    public static void assertMainThread() {
        if (isWorkerThread()) {
            Log.wtfWithThrowable("Threads", "", new AssertionError("You must call this method on the main thread."));
        }
    }

    public static void assertWorkerThread() {
        if (isMainThread()) {
            Log.wtfWithThrowable("Threads", "", new AssertionError("You must call this method on a worker thread."));
        }
    }

    public static boolean isMainThread() {
        return PfCommon.isOnMainThread();
    }

    public static boolean isWorkerThread() {
        return !isMainThread();
    }
}
