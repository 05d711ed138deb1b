package app.context;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.pf.common.android.PackageUtils;

import java.io.File;

/**
 * The app's shared context and main-thread helpers. The Application sets the context once at
 * start ({@link #setContext}); the helpers below are used across the app.
 */
public final class PfCommon {

    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = PackageUtils.NotificationChannelConfig.DEFAULT.id;

    private static volatile Context sContext;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private PfCommon() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        Context context = sContext;
        if (context == null) {
            throw new IllegalStateException("PfCommon.setContext has not been called");
        }
        return context;
    }

    public static Context getApplicationContext() {
        Context context = getContext();
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public static boolean isDebuggable() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task at once on the main thread, or posts it there from another thread. */
    public static void runOnMainThread(Runnable task) {
        if (isOnMainThread()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void postToMainThread(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postToMainThreadDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }

    public static void removeFromMainThread(Runnable task) {
        MAIN_HANDLER.removeCallbacks(task);
    }

    /**
     * Whether a file path lies in shared storage that, from Android 10 on, is read through the
     * content resolver rather than opened as a file.
     */
    public static boolean isValidBitmap(String path) {
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        String shared = Environment.getExternalStorageDirectory().getAbsolutePath();
        String absolute = new File(path).getAbsolutePath();
        if (!absolute.startsWith(shared + File.separator)) {
            return false;
        }
        File own = getContext().getExternalFilesDir(null);
        return own == null || !absolute.startsWith(own.getParentFile().getAbsolutePath());
    }

    /** The app's default notification channel, created on first use; null before Android 8. */
    @Nullable
    public static NotificationChannel createDefaultNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that exists only renames it, so its name follows the current locale.
        NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID,
                getContext().getString(PackageUtils.NotificationChannelConfig.DEFAULT.nameResId),
                PackageUtils.NotificationChannelConfig.DEFAULT.importance);
        manager.createNotificationChannel(channel);
        return manager.getNotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID);
    }
}
