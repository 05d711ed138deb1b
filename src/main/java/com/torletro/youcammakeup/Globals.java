package com.torletro.youcammakeup;

import com.torletro.beautycircle.model.network.NetworkFeedback;
import android.app.Activity;
import com.pf.common.utility.YMKApplication;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.device.yearclass.YearClass;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.activity.ApplicationLifecycle;
import com.torletro.youcammakeup.kernelctrl.ViewerTouchMode;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.kernelctrl.GestureController;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import app.context.PfCommon;
import com.pf.common.push.PfPushManager;
import com.torletro.youcammakeup.push.PushListener;
import com.torletro.youcammakeup.utility.YceApiUtils;
import com.renvivel.utils.YceApiRepositoryUtils;

import face.data.FaceData;
import page.PageReferenceHolder;
import startup.StartupInitializer;
import synovex.SynoVex;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application: holds the application instance, the open activities, the main-thread
 * helpers and the name of the view the app was paused at.
 */
public class Globals extends YMKApplication {

    /** Slots for the activities that other screens reach while they are open. */
    public enum ActivityType {
        EditView,
        Notice,
        WebViewer,
        SINGLE_TOP_WEB_VIEWER,
        ExtraDownloadCategory
    }

    /** What the edit panels keep while the app runs: the background colours used last. */
    public static final class PanelState {
        public final List<String> recentBackgroundColors = new ArrayList<>();
    }

    private static Globals instance;

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Runnable> finishTasks = new ArrayList<>();

    private final Map<ActivityType, Activity> typedActivities = new EnumMap<>(ActivityType.class);

    /**
     * The view the app was paused at, or null while a screen is in front. The splash screen reads
     * it as the screen to start at: a non-null name means a session is open.
     */
    private volatile String pausedViewName;

    /** The path of the photo the user saved last (the share pages set it after an export). */
    private volatile String lastSavedPath;

    /** Which handler the photo viewer's touches go to (the removal brush or the viewer itself). */
    public final GestureController gestureController = new GestureController();

    /** Shows or hides the activity's status bar. */
    public static void setStatusBarVisible(boolean visible, Activity activity) {
        final WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }

    private final PanelState panelState = new PanelState();

    public PanelState getPanelState() {
        return panelState;
    }

    public void setLastSavedPath(String path) {
        lastSavedPath = path;
    }

    /** The media store id of the photo the user saved last (the collage page sets it). */
    private volatile long lastSavedId = -1;

    public void setLastSavedId(Long id) {
        lastSavedId = id;
    }

    public static Globals getInstance() {
        return instance;
    }

    /** The page the editor shows now (a page sets itself when it opens and clears itself when it closes). */
    public final PageReferenceHolder pageHolder = new PageReferenceHolder();

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Errors RxJava can't deliver (a second failure after a zip or an emitter has ended) go to the app's handler.
        RxJavaPlugins.setErrorHandler(ErrorHandler.DEFAULT);
        // The share pages ask the Facebook SDK (ShareDialog) as they open; its init provider is not started by every host.
        FacebookSdk.sdkInitialize(this);
        ApplicationLifecycle.registerCallbacks(this);
        PfCommon.createDefaultNotificationChannel();
        SynoVex.init(this);
        PfPushManager.initialize(this, new PushListener());
        // The account library reads the sign-in client id and the account state through this service.
        YceApiRepositoryUtils.INSTANCE.setYceApiCallback(YceApiUtils.INSTANCE.getYceApiCallback());
    }

    /** Runs the task on a background (io) thread. */
    public static void runOnBackground(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }

    public static void runOnUiThread(Runnable task) {
        PfCommon.runOnMainThread(task);
    }

    public static void post(Runnable task) {
        PfCommon.postToMainThread(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        PfCommon.postToMainThreadDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        PfCommon.removeFromMainThread(task);
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Finishes every open activity of the app except the newest one: the caller, which is in front
     * when it asks (EditViewActivity on create, the history page before it opens a feature).
     */
    public void finishOtherActivities() {
        List<Activity> others;
        synchronized (activities) {
            if (activities.isEmpty()) {
                return;
            }
            others = new ArrayList<>(activities.subList(0, activities.size() - 1));
        }
        for (Activity activity : others) {
            activity.finish();
        }
    }

    /** Whether the activity is the app's only open one (a store page opened on its own then goes to the launcher). */
    public static boolean isNewEntry(Activity activity) {
        return isLastActivity(activity);
    }

    /** Whether the given activity is the only one of the app still open. */
    public static boolean isLastActivity(Activity activity) {
        synchronized (activities) {
            return activities.size() == 1 && activities.get(0) == activity;
        }
    }

    /** The newest open activity of the app, or null when none is open. */
    public Activity getLastActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static void addFinishTask(Runnable task) {
        synchronized (finishTasks) {
            finishTasks.add(task);
        }
    }

    public static void removeFinishTask(Runnable task) {
        synchronized (finishTasks) {
            finishTasks.remove(task);
        }
    }

    /** Runs every activity's finish task, so each open activity of the app finishes. */
    public static void finishAllActivity() {
        List<Runnable> tasks;
        synchronized (finishTasks) {
            tasks = new ArrayList<>(finishTasks);
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** Forgets the state of an earlier run: the paused view and the activity slots. */
    public static void reset() {
        Globals globals = instance;
        if (globals != null) {
            globals.pausedViewName = null;
            globals.typedActivities.clear();
        }
    }

    /** The app's version name, or an empty string when the package manager does not know it. */
    public static String getAppVersion() {
        try {
            String name = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's cache folder. */
    public static String getCachePath() {
        return getAppContext().getCacheDir().getAbsolutePath();
    }

    /** The app's files folder in internal storage. */
    public static String getInternalStoragePath() {
        return getAppContext().getFilesDir().getAbsolutePath();
    }

    /** The app's files folder in external storage, or the internal one when none is mounted. */
    public static String getExternalStoragePath() {
        File dir = getAppContext().getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : getInternalStoragePath();
    }

    /** Where the edit sessions and developer files are kept. */
    public static String getStoragePath() {
        return getInternalStoragePath();
    }

    /** Where downloads and other app data are kept. */
    public static String getAppDataFolder() {
        return getExternalStoragePath();
    }

    /** The app's cache folder in external storage, or the internal one when none is mounted. */
    public static String getAppCacheFolder() {
        File dir = getAppContext().getExternalCacheDir();
        return dir != null ? dir.getAbsolutePath() : getCachePath();
    }

    /**
     * The device year class worked out once on an io thread; later subscribers get the cached
     * value. The camera's low-end check and the test settings' device info read it.
     */
    public static final Single<Integer> deviceYearClass =
            Single.fromCallable(Globals::getYearClass).subscribeOn(Schedulers.io()).cache();

    /** The device's year class, by which speed-dependent defaults are chosen. */
    public static int getYearClass() {
        return YearClass.get(getAppContext());
    }

    public String getStartScreenName() {
        return pausedViewName;
    }

    public void setStartScreenName(String name) {
        pausedViewName = name;
    }

    public void setPausedViewName(String name) {
        pausedViewName = name;
    }

    public void setCurrentPage(String name) {
        setPausedViewName(name);
    }

    /** The camera screens' name for clearing the paused view's name on resume. */
    public void setPendingAction(String name) {
        setPausedViewName(name);
    }

    public Activity getActivity(ActivityType type) {
        return typedActivities.get(type);
    }

    public void setActivity(ActivityType type, Activity activity) {
        if (activity == null) {
            typedActivities.remove(type);
        } else {
            typedActivities.put(type, activity);
        }
    }

    // The launcher registers itself on create and clears it (null) on destroy.
    private Activity launcherActivity;

    public void setLauncherActivity(Activity activity) {
        launcherActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T getLauncherActivity() {
        return (T) launcherActivity;
    }

    // The editor registers itself when its views are set up (EditViewActivity.initEditView).
    private Activity editViewActivity;

    public void setEditViewActivity(Activity activity) {
        editViewActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T getEditViewActivity() {
        return (T) editViewActivity;
    }

    /** Metrics events are performance traces: they run unless the init response turns tracing off. */
    public boolean isMetricsEnabled() {
        return !com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.isPerformanceTracingDisabled();
    }

    // ---- Members that the screens call, in the plainest forms over the state above; setters keep
    // their value, the restart steps finish the open activities. ----

    /** The remaining startup of the app, run once per process (the splash screen's step). */
    public static void initFully() {
        StartupInitializer.initialize();
    }

    /** Set when the device is flagged unsupported; nothing flags one here. */
    private static boolean unsupportedDevice;

    public static boolean isUnsupportedDevice() {
        return unsupportedDevice;
    }

    /** The export dialog's advanced controls (its range and side panels); nothing turns them on here. */
    private static boolean advancedExportEnabled;

    public static boolean isAdvancedExportEnabled() {
        return advancedExportEnabled;
    }

    /**
     * Loads the photo engine's native proxy class, whose loading links the engine's library; a
     * missing or unlinkable engine throws to the caller (the activity then shows the reinstall prompt).
     */
    public static void checkNativeLibraries() {
        try {
            Class.forName(UIVenusJNI.class.getName(), true, Globals.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** How a drag on the editor's viewer is read now (the beard room's eraser sets it). */
    public final ViewerTouchMode.Holder touchModeHolder = new ViewerTouchMode.Holder();

    /** The premium lock of the edit (BaseEffectFragment's global lock), kept as given. */
    public static boolean globalFlag;

    /**
     * Screen-capture protection of a screen showing unpaid premium results: the window gets FLAG_SECURE while
     * the flag is on and the cloud setting allows it (as DradeZoRemovalFragment.setScreenshotProtection does).
     */
    public static void setGlobalFlag(boolean flag, Activity activity) {
        globalFlag = flag;
        if (flag && CloudSettingUtils.INSTANCE.isScreenshotProtectEnabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** Whether the activity is the app's only open one (back then reopens the launcher first). */
    public static boolean isDeviceFlagged(Activity activity) {
        return isLastActivity(activity);
    }

    // The faces last detected for an image, kept with that image's id (-1: none) and the chosen face's index.
    public long faceImageId = -1L;
    public final List<FaceData> faces = new ArrayList<>();
    public int faceIndex = -2;

    /** The prefix of PreferenceHelper's per-app counter keys: none. */
    public static String getPreferencePrefix() {
        return "";
    }

    // The bitmap the mask brush draws its preview on (MaskHelper reads it when it starts, releases it
    // when it ends); null when none is held.
    private android.graphics.Bitmap cachedBitmap;

    public android.graphics.Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public void releaseCachedBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    private Object pickerData;

    public void setPickerData(Object data) {
        pickerData = data;
    }

    private String launchSource;

    public void setLaunchSource(String source) {
        launchSource = source;
    }

    private Object globalCallback;

    public void setGlobalCallback(Object callback) {
        globalCallback = callback;
    }

    /** Set once the user accepted the terms (the business build asks for them at the launcher). */
    private boolean termsAccepted;

    public void onTermsAccepted() {
        termsAccepted = true;
    }

    /** The path of the trace log file, when one is written; none is. */
    private String traceLogPath;

    public String getTraceLogPath() {
        return traceLogPath;
    }

    /** The path of a workspace file the feedback mail attaches, when one is kept; none is. */
    private String workspacePath;

    /** The app and device facts a feedback is sent with, as they are now. */
    public static NetworkFeedback.FeedbackConfig getFeedbackConfig() {
        return NetworkFeedback.FeedbackConfig.create(getAppContext());
    }

    /** The feedback config the launcher prepares off the main thread for the feedback screen. */
    public static NetworkFeedback.FeedbackConfig getSharedConfig() {
        return getFeedbackConfig();
    }

    public String getWorkspacePath() {
        return workspacePath;
    }

    /** The item whose unlocked looks UnlockLookDialog lists; no unlock keeps one. */
    private com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata makeupItemMetadata;

    public com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata getMakeupItemMetadata() {
        return makeupItemMetadata;
    }
}
