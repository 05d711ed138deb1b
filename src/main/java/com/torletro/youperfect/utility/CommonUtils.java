/*
 * Static helpers used across the app. They build downloads of remote files into cache files
 * created up front, and one variant also checks the finished file's MD5. Others read device facts
 * such as screen size and total memory, decide date and interval expiry, check the store and build
 * flavour, strip URL query parameters and run actions on Rx schedulers. Total memory and whether
 * the store package is enabled are worked out on first use and kept in public static fields, so
 * later calls reuse the stored answer.
 */
package com.torletro.youperfect.utility;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imageutil.CollectionUtils;

import app.context.AppGlobals;

import app.preferences.AppSettings;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.SpaceLimit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import io.reactivex.functions.Action;

import w.dialogs.AlertDialog;
import com.google.common.base.Charsets;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * General utilities such as OS or device related methods.
 */
public class CommonUtils {
    public static final String lineSeparator = System.getProperty("line.separator");
    public static final long oneDayMillis = TimeUnit.DAYS.toMillis(1);
    public static final long oneWeekMillis = TimeUnit.DAYS.toMillis(7);
    private static final String TAG = "CommonUtils";

    public enum FingerPrintSupport {
        NOINIT,
        NOTSUPPORT_OS,
        NOTSUPPORT_PERMISSION,
        NOTSUPPORT_LOCK,
        NOTSUPPORT_HW,
        NOTSUPPORT_FIGNERENROLL,
        SUPPORT;
    }

    /**
     * Null until the first isInstalledFromPlayStore call fills it; after that it is never null
     * again.
     */
    public static AtomicBoolean installedFromPlayStore = null;

    /**
     * Set only after a successful parse of /proc/meminfo, so a failed read is retried on the next
     * call.
     */
    public static Integer totalMemoryKb = null;

    @NonNull
    public static FileDownloader newDownloadTask(
            @NonNull String url, @NonNull String fileName, @NonNull String parentDirPath,
            @NonNull DownloadTask.TaskKey key, int concurrency, @NonNull NetworkTaskManager.TaskPriority priority) {

        // The target file and its parent directories are created before the handle is built, and
        // the handle is built at once against the shared network task manager.
        return new DownloadHandles.DownloadHandleBuilder()
                .setUri(URI.create(url))
                .setFile(createCacheFile(fileName, parentDirPath))
                .setKey(key)
                .enableCache()
                .setConcurrency(concurrency)
                .setPriority(priority)
                .setTimeout(NetworkDefaults.getRetryLimit()).build(NetworkTaskManagerProvider.getNetworkTaskManager());
    }

    /**
     * A download of url into parentDirPath/fileName whose finished file must have the given MD5
     * (an empty one is not checked); start() begins it.
     */
    @NonNull
    public static ChecksumDownload createDownloadTask(
            @NonNull String url, @NonNull String fileName, @NonNull String parentDirPath,
            @NonNull DownloadTask.TaskKey key, @Nullable String md5, @NonNull NetworkTaskManager.TaskPriority priority) {
        // Unlike newDownloadTask, the builder is handed over unbuilt with the manager attached, so
        // nothing runs until ChecksumDownload.start is called.
        return new ChecksumDownload(new DownloadHandles.DownloadHandleBuilder()
                .setUri(URI.create(url))
                .setFile(createCacheFile(fileName, parentDirPath))
                .setKey(key)
                .enableCache()
                .setPriority(priority)
                .setTimeout(NetworkDefaults.getRetryLimit())
                .setNetworkTaskManager(NetworkTaskManagerProvider.getNetworkTaskManager()), md5);
    }

    /** A download that fails when its file's MD5 is not the expected one. */
    public static final class ChecksumDownload {
        private final DownloadHandles.DownloadHandleBuilder builder;
        @Nullable
        private final String md5;

        ChecksumDownload(@NonNull DownloadHandles.DownloadHandleBuilder builder, @Nullable String md5) {
            this.builder = builder;
            this.md5 = md5;
        }

        /** Starts the download; emits the file once it is there and its checksum matches. */
        public Single<KeyValue.FileValue> start() {
            // The checksum is computed only after the file has arrived. Throwing inside map turns
            // a mismatch into an error of the returned Single rather than an exception at the
            // caller.
            return builder.start().map(fileValue -> {
                String actual = FileUtils.getMd5String(fileValue.getFile().getAbsolutePath());
                // A null or empty expected MD5 skips the check; otherwise the comparison ignores
                // case, so an upper-case and a lower-case hex digest of the same bytes both pass.
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(actual)) {
                    throw new IOException("MD5 mismatch of " + fileValue.getFile() + ": " + actual + " != " + md5);
                }
                return fileValue;
            });
        }
    }

    public static String getCacheDirPath() {
        return AppGlobals.getContext().getCacheDir().getAbsolutePath();
    }

    public static File createCacheFile(@NonNull String fileName, @NonNull String parentDirPath) {
        // The same File is returned whether or not creation succeeded. createNewFile returns false
        // when the file already exists, and that case is logged at error level but not treated as
        // failure.
        File file = new File(parentDirPath, fileName);
        final File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        try {
            if (file.createNewFile()) {
                Log.info(TAG, "Cache file created: " + file.getAbsolutePath());
            } else {
                Log.error(TAG, "Failed to create cache file: " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.error(TAG, "Failed to create cache file: " + file.getAbsolutePath());
        }
        return file;
    }

    public static DownloadTask.TaskKey getDownloadKey(@NonNull String productGuid) {
        return DownloadKey.StringKey.of(productGuid);
    }

    public static String getFilesDirPath() {
        return AppGlobals.getContext().getFilesDir().getAbsolutePath();
    }

    public static int[] getScreenSize(Context context) {
        // Stays {0, 0} for a null context, so callers get zeros instead of an exception.
        int[] screenWandH = {0, 0};
        if (context != null) {
            final DisplayMetrics displaymetrics = new DisplayMetrics();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            screenWandH[0] = displaymetrics.widthPixels;
            screenWandH[1] = displaymetrics.heightPixels;
        }
        return screenWandH;
    }

    /**
     * Note: The value might be zero when the value parsing fails.
     */
    public static Integer getTotalMemoryKb() {
        if (totalMemoryKb != null) {
            return totalMemoryKb;
        }
        // Only the first line of /proc/meminfo is read, and it must be the MemTotal line. For
        // example, "MemTotal:    3809876 kB" yields 3809876.
        try (RandomAccessFile readerRaF = new RandomAccessFile("/proc/meminfo", "r")) {
            String firstLineStr = readerRaF.readLine();
            Pattern pMemTotal = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$");
            Matcher mMemTotal = pMemTotal.matcher(firstLineStr);

            // No match returns 0 without caching, so the next call reads the file again.
            if (!mMemTotal.find() || mMemTotal.groupCount() < 1) {
                return 0;
            }
            String memTotalStr = mMemTotal.group(1);
            if (memTotalStr != null) {
                totalMemoryKb = Integer.parseInt(memTotalStr);
            }
        } catch (Throwable e) {
            // Any failure, including a missing file or a number too large for int, is logged and
            // ends in 0.
            Log.error(TAG, e.toString());
        }
        return (totalMemoryKb != null ? totalMemoryKb : 0);
    }

    public static boolean isBetaBuild() {
        boolean isBetaBuild = false;
        try {
            String packageName = AppGlobals.getContext().getPackageName();
            // The check is a plain substring test, so any package name containing "beta" anywhere
            // counts.
            if (!TextUtils.isEmpty(packageName) && packageName.contains("beta")) {
                isBetaBuild = true;
            }
        } catch (Exception e) {
            //do nothing
        }
        return isBetaBuild;
    }

    /**
     * Checks if the given date in milliseconds is expired.
     *
     * @param dateInMillis the date (in milliseconds) to be checked
     * @return true if the given date is invalid (&lt;= 0), or is in the past and not today
     */
    public static boolean isDateExpired(long dateInMillis) {
        long now = System.currentTimeMillis();
        // A past date counts as expired only once its calendar day is over. A date earlier today
        // gives false, one from yesterday gives true, any future date gives false, and zero or a
        // negative value gives true.
        return (dateInMillis <= 0 || (now > dateInMillis && !DateUtils.isToday(dateInMillis)));
    }

    /** Debug output (logs, overlays) is on in debuggable builds. */
    public static boolean isDebugMode() {
        return AppGlobals.isDebuggable();
    }

    public static void runOnUiThread(Runnable task) {
        AppGlobals.runOnMainThread(task);
    }

    public static boolean isReleasePackage() {
        return PackageUtils.isNotGooglePlay();
    }

    public static boolean checkExportedOrNotify(final Activity activity, String path) {
        if (!SpaceLimit.hasSpaceForFile(path)) {
            // The false result is returned at once while the dialog is posted to the main thread,
            // so it may appear after the caller has moved on.
            AppGlobals.runOnMainThread(() -> showOutOfSpaceDialog(activity));
            return false;
        }
        return true;
    }

    public static boolean isPlayStoreBuild() {
        // Needs both a non-store package flag of false and the store check to pass.
        return !PackageUtils.isNotGooglePlay() && isInstalledFromPlayStore();
    }

    public static boolean isIntervalElapsed(long dateInMillis, long intervalInMillis) {
        long now = System.currentTimeMillis();
        // True for an unset date (zero or less) and for a date at or after now, so a clock moved
        // backwards also counts as elapsed. Otherwise, with a date 1000 ms ago, an interval of 500
        // gives true and an interval of 2000 gives false.
        return (dateInMillis <= 0 || now <= dateInMillis || (now - dateInMillis) >= intervalInMillis);
    }

    /**
     * Synchronized so that concurrent first calls compute the cached flag once.
     */
    public static synchronized boolean isInstalledFromPlayStore() {
        if (installedFromPlayStore == null) {
            try {
                installedFromPlayStore = new AtomicBoolean(PackageUtils.isPackageEnabled(AppGlobals.getContext(), "com.android.vending"));
            } catch (Exception ex) {
                installedFromPlayStore = new AtomicBoolean(false);
            } finally {
                // Guarantees a non-null flag on every path, so the get() below cannot fail.
                if (installedFromPlayStore == null) {
                    installedFromPlayStore = new AtomicBoolean(false);
                }
            }
        }
        // The cached package check is combined with a stored preference, so either one alone makes
        // the result true.
        return installedFromPlayStore.get() || PreferenceHelper.isAnnounceGooglePlayStoreExist();
    }

    public static boolean isFeatureEnabled() {
        return !PackageUtils.isNotGooglePlay() && AppSettings.getEnableMagicAvatar();
    }


    /**
     * Show "out of space" helper dialog.
     */
    public static void showOutOfSpaceDialog(final Activity activity) {
        // The dialog may be posted after the activity has closed, so a dead activity is skipped
        // instead of showing a window on it.
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }
        new AlertDialog.ThemedBuilder(activity)
                .setNoTitleStyle()
                .setPositiveButton(R.string.dialog_Ok, null)
                .setMessage(R.string.Message_Dialog_Disk_Ran_Out_Space)
                .show();
    }

    public static String readTextFile(String uri) {
        String rtn = null;
        InputStream inputStream = null;
        try {
            final String assetPrefix = "file:///android_asset/";
            int assetPrefixLenth = assetPrefix.length();
            // Only a string starting with the asset prefix is opened from the APK assets, using
            // the path after the prefix. Anything else is opened as a plain file path.
            if (uri.indexOf(assetPrefix) == 0) {
                // Asset
                inputStream = AppGlobals.getContext().getAssets().open(uri.substring(assetPrefixLenth));
            } else {
                // File
                inputStream = new FileInputStream(uri);
            }
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            // Bytes are decoded as UTF-8. Any exception leaves the result null, so callers must
            // handle null.
            rtn = new String(buffer, Charsets.UTF_8);
        } catch (Exception e) {
            // Ignore the exception
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    // Ignore the exception
                }
            }
        }
        return rtn;
    }

    /**
     * @return the original url if failed to remove the query parameters
     */
    public static String removeQueryParams(String url, List<String> paramsToRemove) {
        // A null or empty removal list returns the input unchanged without parsing it.
        if (CollectionUtils.isNullOrEmpty(paramsToRemove)) {
            return url;
        }
        try {
            final Uri uri = Uri.parse(url);
            final Set<String> paramSet = uri.getQueryParameterNames();
            // The query is cleared and rebuilt from the kept names. For example, "a=1&b=2" with
            // ["b"] becomes "a=1". A name that appears more than once keeps only its first value.
            final Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String param : paramSet) {
                if (!paramsToRemove.contains(param)) {
                    builder.appendQueryParameter(param, uri.getQueryParameter(param));
                }
            }
            return builder.build().toString();
        } catch (Exception ex) {
            return url;
        }
    }

    public static Disposable buildObservableWithScheduler(@NonNull Scheduler executorAdapter, @NonNull Action callback) {
        return RxActions.buildObservableWithScheduler(executorAdapter, callback);
    }

    public static Disposable buildObservableDefault(@NonNull Action callback) {
        return RxActions.buildObservableDefault(callback);
    }

    public static Disposable buildObservableAlt(@NonNull Action callback) {
        // Runs the action on the io scheduler and swallows any error it throws. The returned
        // Disposable can cancel it before it runs.
        return Completable
                .fromAction(callback)
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Starts as NOINIT and is a mutable public static field shared by all callers.
     */
    public static FingerPrintSupport fingerPrintSupport = FingerPrintSupport.NOINIT;
}
