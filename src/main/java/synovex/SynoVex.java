/*
 * Manages one binding to the Chrome custom tabs service and hands callers a future for the
 * connected client. bindChrome starts a bind only when pendingFuture is null, and the connection
 * callback completes that shared future. A three-second timeout on each caller's future unbinds
 * and starts a fifteen-minute lockout recorded in lastUnbindNanos. unbindChrome releases the
 * binding and clears pendingFuture; a service disconnect also unbinds, then tells every registered
 * ShowListener and empties the set. init must run first, since getAppContext throws until then,
 * and the binding methods log a stack trace when used off the main thread.
 */
package synovex;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

import futures.FutureUtils;
import futures.TaskCallback;
import threading.HandlerExecutorService;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Binds to Chrome's custom tabs service and tracks the pending connection. */
public final class SynoVex {
    private static final String TAG = "PfSynoVex";

    // How long to wait for the Chrome binding.
    private static final long BIND_TIMEOUT_SECONDS = 3;

    // After a timeout, wait a while before trying Chrome again.
    private static final long LAST_UNBIND_LOCKOUT_MINUTES = 15;

    /**
     * Set by init and null until then, which makes getAppContext throw.
     */
    public static Context appContext;
    /**
     * bindChrome stores a SettableFuture here, which the connection callback casts back to
     * complete it; it is non-null from a successful bind until unbindChrome clears it.
     */
    public static ListenableFuture<CustomTabsClient> pendingFuture;

    // Time the last bind was abandoned after timing out.
    public static long lastUnbindNanos = Long.MIN_VALUE; // never

    /**
     * Must be called before use. Keeps the application context of the given Context.
     */
    public static void init(final Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed here is
        // not held by this static field.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("PfSynoVex.init() must be called first.");
        }
        return appContext;
    }

    /**
     * Binds to Chrome unless a bind is already pending. Fails at once within the lockout
     * period after a bind timed out.
     */
    @MainThread
    public static ListenableFuture<CustomTabsClient> bindChrome() {
        // With the initial Long.MIN_VALUE and a non-negative nanoTime, the subtraction wraps to a
        // negative value, which the >= 0 test below treats as no lockout.
        final long minutesSinceUnbind =
                TimeUnit.NANOSECONDS.toMinutes(System.nanoTime() - lastUnbindNanos);
        // Example: a timeout recorded ten minutes ago gives 10 and fails at once; at fifteen
        // minutes the value is 15, the test is false, and binding is tried again.
        if (minutesSinceUnbind >= 0 && minutesSinceUnbind < LAST_UNBIND_LOCKOUT_MINUTES) {
            return Futures.immediateFailedFuture(new TimeoutException(
                    "Previous binding timeout within " +
                            LAST_UNBIND_LOCKOUT_MINUTES + " minutes. Assume Chrome is never used."));
        }

        // Calls made while a bind is pending share the same future, and each still gets its own
        // timeout wrapper below.
        if (pendingFuture == null) {
            if (!CustomTabsClient.bindCustomTabsService(
                    getAppContext(),
                    "com.android.chrome",
                    connection
            )) {
                return Futures.immediateFailedFuture(
                        new RuntimeException("CustomTabsClient.bindCustomTabsService() failed."));
            }

            // Created only after the bind request succeeded, so a refused bind leaves
            // pendingFuture null and the next call tries again.
            pendingFuture = SettableFuture.create();
        }

        // On timeout, unbind and do not try again for a while.
        return FutureUtils.addCallback(
                    Futures.withTimeout(pendingFuture, BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS, HandlerExecutorService.getMain()),
                    new TaskCallback<CustomTabsClient>() {
                        @Override
                        public void onFailure(final Throwable e) {
                            try {
                                // Rethrowing lets the catch clauses choose the cleanup by
                                // exception type.
                                throw e;
                            } catch (final TimeoutException e1) {
                                // Unbinds and clears pendingFuture.
                                unbindChrome();

                                // Stamped after unbinding, so bindChrome calls in the next fifteen
                                // minutes fail without trying to bind.
                                lastUnbindNanos = System.nanoTime();
                            } catch (final Throwable e3) {
                                // Other failures need no cleanup.
                            }
                        }
                    });
    }

    public static final CustomTabsServiceConnection connection =
            new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(
                        final ComponentName componentName,
                        final CustomTabsClient client
                ) {
                    // Read once into a local; when no bind is pending, the connected client is
                    // dropped.
                    final ListenableFuture<CustomTabsClient> future = pendingFuture;
                    if (future != null) {
                        ((SettableFuture<CustomTabsClient>) future).set(client);
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName componentName) {
                    // Clears pendingFuture before listeners are told, so a later bindChrome starts
                    // a fresh bind.
                    unbindChrome();
                    ShowListener.notifyAllDisconnected();
                }
            };

    /**
     * Compares against the main looper's thread and, off it, logs the thread's name and identity
     * hash with a NotAnError stack trace; it never throws.
     */
    public static void warnIfOffMainThread(final String name) {
        final Thread currentThread = Thread.currentThread();
        if (currentThread != Looper.getMainLooper().getThread()) {
            Log.wtfWithThrowable(TAG, name +
                    " thread=" + currentThread.getName() + "@" +
                    Integer.toHexString(System.identityHashCode(currentThread)),
                    new NotAnError());
        }
    }

    public static void unbindChrome() {
        // A call with no pending bind is only logged, so unbindService runs at most once per
        // successful bind.
        if (pendingFuture == null) {
            Log.wtfWithThrowable(
                    TAG,
                    "unbind twice? isMainThread=" +
                            (Thread.currentThread() == Looper.getMainLooper().getThread()),
                    new NotAnError());
        } else {
            warnIfOffMainThread("unbind");
        }

        if (pendingFuture != null) {
            getAppContext().unbindService(connection);
            pendingFuture = null;
        }
    }

    /** Listener registered while a custom tab is shown. */
    public static class ShowListener extends CustomTabsCallback {
        /**
         * Copy-on-write set: adding a listener twice keeps one entry, and the disconnect loop
         * walks a snapshot, so callbacks may add or remove listeners while it runs.
         */
        public static final Collection<ShowListener> listeners = new CopyOnWriteArraySet<>();

        /** Adds the listener. */
        public static void addListener(final ShowListener listener) {
            warnIfOffMainThread("addToShowList");
            listeners.add(listener);
        }

        /** Removes the listener. */
        public static void removeListener(final ShowListener listener) {
            warnIfOffMainThread("removeFromShowList");
            listeners.remove(listener);
        }

        /** Called when the custom tabs service disconnects. */
        public void onDisconnected() { }

        /** Notifies all listeners of the disconnection, then clears them. */
        public static void notifyAllDisconnected() {
            warnIfOffMainThread("onServiceDisconnected");
            for (final ShowListener listener : listeners) {
                listener.onDisconnected();
            }
            // Clearing after the loop also removes any listener added during it, which then is
            // never notified.
            listeners.clear();
        }
    }
}
