/*
 * Runs the app's launch screen, which either jumps straight to another screen or runs a one-time
 * startup sequence and then opens the opening tutorial or the launcher. The startup path runs
 * onCreate, then initActivity, then checkSpaceTask, then init. init loads global engines and
 * clears caches on the io scheduler, checks the CPU on the main thread, and then initData starts
 * the startup jobs. Each job reports a Task value to the shared TaskTracker through
 * markTaskComplete. Only when all nine values have been recorded is the version saved and
 * goToNextActivity posted to the UI thread. Rx subscriptions are gathered in one
 * CompositeDisposable and the dot animation lives on one Handler; onDestroy tears both down.
 */
package com.torletro.youcammakeup.activity;

import camera.StopWordsLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import app.context.PfCommon;
import app.deeplink.DynamicLinkHelper;
import app.info.ProductInfo;
import app.multilayer.DatabaseHelper;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;
import app.preferences.MigratingPreferences;
import app.preferences.PromoteSubscriptionPreferences;

import com.renvivel.signup.BaseActivity;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.DeviceSupportReporter;
import com.torletro.youcammakeup.core.VenusPhotoHolder;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuUpdateDao;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.sku.SkuUtils2;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedLanguages;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.CloudBenchmark;
import com.torletro.youcammakeup.unit.SpaceLimit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import featureflags.FeatureFlags;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.AppStoreLauncher;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.LocationPermissionHelper;
import com.torletro.youcammakeup.utility.LooksFeatureFlags;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.interstitial.Usage;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.IdProvider;
import com.pf.common.utility.IntentUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import device.DeviceIdProvider;
import app.ui.DeviceCheck;
import interstitial.InterstitialHelper;
import app.timing.TraceSection;
import futures.FutureUtils;
import futures.TaskCallback;
import validation.Preconditions2;
import com.pf.common.rx.ErrorHandler;
import errors.ErrorHandlers;

import w.dialogs.AlertDialog;
import w.utility.EdgeToEdgeView;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;

public class SplashActivity extends FragmentActivity implements EdgeToEdgeView {
    private static final String TAG = "SplashActivity";
    /**
     * Static, so it lasts for the whole process. Once waitForVenusModule sets it, every later
     * onCreate and onResume of this activity in the same process skips startup and shows the
     * dialog for fatalErrorRes instead.
     */
    public static boolean hasFatalError;
    @StringRes public static int fatalErrorRes;
    /**
     * Read first by goToNextActivity. When it is non-null it is opened as an action URL and the
     * rest of the routing is skipped; when it is null, handleDynamicLink returns false and routing
     * goes on.
     */
    public Uri pendingUri;
    /**
     * Becomes true only on the promote branch of gotoTutorialOrLauncher and is passed to the
     * launcher as the display_promote_subscribe extra.
     */
    public boolean showPromoteSubscribe;
    /**
     * Marks that init has been started, either by checkSpaceTask or by onResume, so that onResume
     * never starts the init chain a second time.
     */
    public boolean hasResumed;
    /**
     * Stays false until checkSpaceTask finds at least 50 MB free. Because onResume starts init
     * only when this is true, the direct-jump branch of initActivity never triggers init from
     * onResume.
     */
    public boolean spaceEnough;
    public TaskTracker taskTracker;
    /**
     * Null until initActivity creates it after the layout is set. The lifecycle callbacks
     * null-check it because onCreate returns early on the fatal-error path without creating it.
     */
    private MagicSplashMinimum magicSplashMinimum;
    public final PermissionHint permissionHint = new PermissionHint();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler();
    public final LoadingDotsAnimator loadingAnimator = new LoadingDotsAnimator(this, handler);
    /**
     * markTaskComplete posts this through runOnUiThread, so routing always runs on the main thread
     * even when the last job reports from elsewhere.
     */
    public final Runnable startNextTask = new Runnable() {
        @Override
        public void run() {
            Tracer.TraceScope traceScope= Tracer.begin(TAG, "startNextActivity");
            goToNextActivity();
            traceScope.close();
        }
    };
    /**
     * Runs synchronously from initActivity. If space is short and the activity passes its
     * condition check, the dialog halts startup until the user taps OK, which finishes the
     * activity. In every other case init starts and hasResumed is set so onResume does not start
     * it again.
     */
    public final Runnable checkSpaceTask = new Runnable() {
        @Override
        public void run() {
            Tracer.TraceScope traceScope= Tracer.begin(TAG, "SpaceLimitUnit.isDataSpaceEnough");
            spaceEnough = SpaceLimit.hasFreeSpace(50L, CapacityUnit.MBS);
            traceScope.close();

            if (!spaceEnough && ConditionalGuards.activityCondition(SplashActivity.this).isSatisfied()) {
                showNotEnoughSpaceDialog();
            } else {
                init();

                hasResumed = true;
            }
        }
    };

    /**
     * Success and error sinks for the subscription fetch started in checkIapSubscription; both
     * only log.
     */
    public static void logSubscriptionSuccess() {
        Log.debug(TAG, "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.");
    }

    public static void logSubscriptionError(Throwable e) {
        Log.error(TAG, "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", e);
    }

    /**
     * Does nothing when no session state exists. Otherwise it resets the feature flags and looks
     * flags before clearing the session. createClearSessionSingle runs it on the io scheduler.
     */
    public static void clearSessionState() {
        if (SessionState.hasState()) {
            FeatureFlags.init();
            LooksFeatureFlags.reset();
            SessionState.clear();
        }
    }

    /**
     * Used by the reinstall prompt's negative button. The activity is finished first, then the
     * process is killed, so nothing after this call runs.
     */
    public static void exitApp(Activity activity, DialogInterface dialog, int which) {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Used by the reinstall prompt's positive button. It opens the store page for this package
     * with the "ymk" and "redownload" arguments, then exits the same way as exitApp.
     */
    public static void redownloadAndExit(Activity activity, DialogInterface dialog, int which) {
        AppStoreLauncher.launch(activity, PackageUtils.getOwnPackageName(), "ymk", "redownload");
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * On SDK levels at or above EdgeToEdgeView.MIN_SDK_VERSION, the given root view also gets the
     * insets listener; below that it behaves like the plain call.
     */
    @Override
    public void setContentView(View view) {
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.MIN_SDK_VERSION) {
            super.setContentView(view);
            registerOnApplyInsetsListener(view);
        } else {
            super.setContentView(view);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout-ID variant inflates the layout itself on newer SDKs so that it holds the root
        // view it must register the insets listener on.
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.MIN_SDK_VERSION) {
            View v = getLayoutInflater().inflate(layoutResID, null);
            super.setContentView(v);
            registerOnApplyInsetsListener(v);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.MIN_SDK_VERSION) {
            super.setContentView(view, params);
            registerOnApplyInsetsListener(view);
        } else {
            super.setContentView(view, params);
        }
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    /**
     * One value per startup job. markTaskComplete counts distinct values, so navigation waits
     * until every value has been reported at least once. Any new value needs a path that reports
     * it, or the count can never reach the total.
     */
    public enum Task {
        VIEW_ENGINE_COMPLETE,
        CAMERA_INFO_COLLECTED,
        UPDATE_PREFERENCES_COMPLETE,
        CLEAR_PREFERENCES_COMPLETE,
        UPDATE_SKU_DATA_COMPLETE,
        CAMERA_BENCHMARK_INFO_COMPLETE,
        CLEAN_UMA_OLD_FILES_COMPLETE,
        CLEAN_CHANNEL_HISTORY_DATA,
        REQUEST_IAP_PAGE_AB_TESTING,
        ;

        /**
         * Returns all nine values in declaration order, in a new array on each call.
         */
        public static Task[] getAllTasks() {
            return new Task[]{
                    VIEW_ENGINE_COMPLETE, CAMERA_INFO_COLLECTED, UPDATE_PREFERENCES_COMPLETE, CLEAR_PREFERENCES_COMPLETE,
                    UPDATE_SKU_DATA_COMPLETE, CAMERA_BENCHMARK_INFO_COMPLETE, CLEAN_UMA_OLD_FILES_COMPLETE, CLEAN_CHANNEL_HISTORY_DATA,
                    REQUEST_IAP_PAGE_AB_TESTING
            };
        }
    }

    /**
     * Records completed jobs in an EnumSet, so a job reported twice is counted once. allTasksDone
     * latches after the first full set, and markTaskComplete drops every report after that.
     */
    public static class TaskTracker {
        public final Set<Task> completedTasks = EnumSet.noneOf(Task.class);
        public boolean allTasksDone;

        public boolean addCompletedTask(Task task) {
            completedTasks.add(task);
            Log.debug(TAG, "complete task:" + task.name() + " , total count:" + completedTasks.size());
            // Returns true only when the set has just reached Task.values().length, which is nine.
            // For example, a ninth distinct task raises the size to 9 and returns true, while
            // repeating the eighth leaves the size at 8 and returns false.
            return completedTasks.size() == Task.values().length;
        }
    }

    /**
     * Creates the ViewEngine singleton on the thread pool, keeping its setup off the main thread;
     * onPostExecute then reports VIEW_ENGINE_COMPLETE on the main thread.
     */
    public final class ViewEngineInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            Tracer.TraceScope traceScope= Tracer.begin(TAG, " - ViewEngine.getInstance");
            ViewEngine.getInstance();
            traceScope.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            completeTask(SplashActivity.this, Task.VIEW_ENGINE_COMPLETE);
        }
    }

    public final void initBackgroundTasks() {
        // Runs the UMA cleanup on io. Success and error both report CLEAN_UMA_OLD_FILES_COMPLETE,
        // but only success stores the deleted flag, so a failed cleanup is tried again on the next
        // launch without holding back this one.
        addDisposable(Completable.fromAction(this::onLauncherDialogPlaceholder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onUmaOldFilesCleaned,
                    this::onUmaCleanError)
        );
    }

    /**
     * Called on the main thread from initAfterDeviceCheck and starts every job that reports into
     * TaskTracker. A job with nothing to do reports at once, so the wait before navigation depends
     * only on the jobs that actually run.
     */
    public final void initData() {
        new ViewEngineInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // With no GPU benchmark recorded, the result comes from CloudBenchmark. Otherwise the
        // stored CPU fps feeds the live flag setup directly.
        if (!AppSettings.BenchmarkSettings.hasRunGpuBenchmark()) {
            Tracer.TraceScope traceScope = Tracer.begin(TAG, "CloudBenchmarkUnit.initData");
            ListenableFuture<CloudBenchmark.BenchmarkResult> loadTask = CloudBenchmark.getOrStartBenchmarkTask();
            traceScope.close();

            FutureUtils.addCallback(loadTask, new TaskCallback<CloudBenchmark.BenchmarkResult>() {
                // onSuccess stores the result that onComplete reads. When nothing was stored, the
                // benchmark step is skipped and the task is reported directly.
                public CloudBenchmark.BenchmarkResult result;

                @Override
                public void onComplete() {
                    if (result != null) {
                        showCameraBenchmark(SplashActivity.this, result.model.cpu_fps, this::completeBenchmarkTask);
                    } else {
                        completeTask(SplashActivity.this, Task.CAMERA_BENCHMARK_INFO_COMPLETE);
                    }
                }

                private void completeBenchmarkTask() {
                    completeTask(SplashActivity.this, Task.CAMERA_BENCHMARK_INFO_COMPLETE);
                }

                @Override
                public void onSuccess(CloudBenchmark.BenchmarkResult task) {
                    result = task;
                }
            });
        } else {
            final float fps = AppSettings.BenchmarkSettings.getCpuFps();
            runCameraBenchmark(fps, this::onCameraBenchmarkComplete);
        }

        // Show loading UI if there is data to update.
        if (needsDataUpdate()) {
            loadingAnimator.show();
        }

        Tracer.TraceScope traceScope = Tracer.begin(TAG, "YMKDatabase.initData");
        ListenableFuture<SQLiteDatabase> dbFuture = DatabaseHelper.initData();
        traceScope.close();

        // The callbacks run on the main thread. UPDATE_SKU_DATA_COMPLETE and
        // CLEAN_CHANNEL_HISTORY_DATA are reported only by the jobs started from onSuccess, so
        // those two tasks depend on the database opening.
        FutureUtils.addCallback(dbFuture, new TaskCallback<SQLiteDatabase>() {
            @Override
            public void onSuccess(SQLiteDatabase task) {
                runPreferencesUpdate(SplashActivity.this);
                runSkuUpdate(SplashActivity.this);
                runCleanChannelHistory(SplashActivity.this);
                // Hides the loader shown above. updateSkus may show it again once its SKU query
                // returns rows, and onUpdateSkuComplete hides it after that.
                getLoadingAnimator(SplashActivity.this).hide();
            }

            @Override
            public void onFailure(Throwable thr) {
                // Resets the helper's state after the failed open; the failure itself is only
                // logged.
                DatabaseHelper.reset();
                Log.warn(TAG, "YMKDatabase.initData()", thr);
            }
        }, CallingThread.MAIN);

        // Picture sizes are gathered once and only with camera permission. Without it the task is
        // reported at once, and the collected flag stays false so a later launch that has
        // permission collects them.
        if (!AppSettings.getCameraInfoCollected() && hasCameraPermission()) {
            new CollectCameraInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            markTaskComplete(Task.CAMERA_INFO_COLLECTED);
        }

        // getPreferenceItems returns an empty list, so this check is false and the task is
        // reported here without a background run.
        if (hasPendingPreferenceUpdates()) {
            new UpdatePreferencesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            markTaskComplete(Task.UPDATE_PREFERENCES_COMPLETE);
        }

        if (needsCacheClear()) {
            new ClearPreferencesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            markTaskComplete(Task.CLEAR_PREFERENCES_COMPLETE);
        }

        // The model copy is not tied to any Task, so a failure here is only logged and does not
        // hold back navigation.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VenusPhotoHolder.getInstance().copyModels();
                } catch (Throwable e) {
                    Log.error(TAG, "BaseVenusPhoto copy models failed.", e);
                }
            }
        });

        loadCacheProviders();
        initBackgroundTasks();

        // Reported right away; nothing in this class waits for a result for it.
        markTaskComplete(Task.REQUEST_IAP_PAGE_AB_TESTING);
    }

    private void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Order matters here: the layout is set before magicSplashMinimum and loadingAnimator look up
     * views, and taskTracker exists before any branch below can lead to a task report.
     */
    public final void initActivity(Bundle savedInstanceState) {
        Tracer.TraceScope traceScope = Tracer.begin(TAG, "onCreate");
        AbTestManager.requestABResult();
        TraceSection.mark("requestABResult");

        // defer builds the subscription-ID Completable lazily on the io scheduler.
        // checkIapSubscription runs after it completes, on that io thread; an error is only
        // logged.
        addDisposable(Completable.defer(SplashActivity::loadIapUtils)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onIapUtilsInitialized,
                        SplashActivity::onIapInitError));

        StopWordsLoader.loadStopWords();
        TraceSection.mark("StopWordsHelper.loadStopWords");

        Intent intent = getIntent();
        // A dynamic link found in the launch intent is routed through handleDynamicLink, which
        // opens it as an action URL.
        DynamicLinkHelper.handleDynamicLink(intent, this::handleDynamicLink);

        // A relaunch by RestartService resets Globals before any screen uses them. It also rules
        // out the direct-jump branch below, so a restart always runs full startup or the
        // special-mode path.
        final boolean hasRestart = RestartService.getRestartExtras(intent) != null;
        if (hasRestart) {
            Globals.reset();
        }

        if (Build.VERSION.SDK_INT >= EdgeToEdgeView.MIN_SDK_VERSION) {
            androidx.activity.EdgeToEdge.enable(this);
            applyEdgeToEdge(getWindow());
            Log.i(TAG, "enableEdgeToEdge");
        }

        setContentView(R.layout.splash);
        magicSplashMinimum = MagicSplashMinimum.create(this);
        loadingAnimator.bind(savedInstanceState);
        taskTracker = new TaskTracker();

        // The force-launcher extra clears the launch source and sets the start screen to
        // "launcher". That makes startScreenName non-null, so the direct-jump branch below applies
        // unless this is a restart.
        boolean isForceLauncher = intent.getBooleanExtra(getResources().getString(R.string.extra_key_force_launcher),false);
        if (isForceLauncher) {
            Globals.getInstance().setLaunchSource("");
            Globals.getInstance().setStartScreenName("launcher");
        }

        boolean leaveSpecialMode = intent.getBooleanExtra("LEAVE_SPECIAL_MODE",
                false);

        // Preload interstitial
        InterstitialHelper.preload(Usage.PRELOAD_INTERSTITIAL_SPLASH);

        final String startScreenName = Globals.getInstance().getStartScreenName();

        // There are three outcomes. Leaving special mode clears the session on io and then routes
        // on the main thread. An open session or a non-root task routes at once without running
        // startup. Everything else runs full startup through checkSpaceTask.
        if (leaveSpecialMode) {
            createClearSessionSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ErrorHandlers.withCompletion(this::goToNextActivity));
        } else if (!hasRestart && ((startScreenName != null || !isTaskRoot()) && !"libraryView".equals(startScreenName) && !isEditViewIntent())) {
            // Go to next activity directly if the app has not been restarted and a session is opened
            // or it's not at task root, unless the session is the library view or an edit view for result.
            goToNextActivity();
        } else {
            checkSpaceTask.run();
        }

        traceScope.close();
        DeviceCheck.applyToActivity(this);
    }

    /**
     * Starts only when VersionUtils.checkVersion(BASE_VERSION) holds. CacheProviders.init runs on
     * io, and its completion and any error are both discarded.
     */
    public final void loadCacheProviders() {
        if (!VersionUtils.checkVersion(VersionUtils.BASE_VERSION)) {
            return;
        }

        Completable completable = Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                CacheProviders.init();
            }
        });

        addDisposable(completable
            .subscribeOn(Schedulers.io())
            .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    /**
     * The skip extra is true only when the tutorial would not show and the stored new-user skip
     * flag is set. The flag is then reset to false, so it affects a single tutorial launch.
     */
    public final Intent createOpeningTutorialIntent() {
        Intent intent = new Intent(getApplicationContext(), OpeningTutorialActivity.class);
        boolean showPromoteSubscription = !VersionUtils.shouldShowOpeningTutorial() && PromoteSubscriptionPreferences.isSkipPromoteSubscribeForNewUser();
        intent.putExtra("skip_promote_subscription_for_new_user", showPromoteSubscription);
        PromoteSubscriptionPreferences.setSkipPromoteSubscribeForNewUser(false);
        return intent;
    }

    /**
     * True only for the editView or editViewForIntent start screens inside the for-result
     * subclass; in that case initActivity runs full startup instead of jumping directly.
     */
    public final boolean isEditViewIntent() {
        final String startScreenName = Globals.getInstance().getStartScreenName();
        return ("editView".equals(startScreenName) || "editViewForIntent".equals(startScreenName)) && this instanceof SplashActivityForResult;
    }

    public static CompletableSource loadIapUtils() {
        return IAPUtils.getSubscriptionIdsAsync();
    }

    public final void onIapUtilsInitialized() {
        TraceSection.mark("iapUtilsInitialize");

        checkIapSubscription();
    }

    /**
     * Skipped for builds outside Google Play and for the China store. Purchase history is queried
     * when the user has not purchased, is not marked subscribed, or has no stored subscription
     * data; it is skipped only when all three are present.
     */
    public final void checkIapSubscription() {
        if (PackageUtils.isNotGooglePlay() || StoreProvider.CURRENT.isChina()) {
            return;
        }
        IAPInfo iapInfo = IAPInfo.getInstance();
        boolean needQueryPurchaseHistory = !iapInfo.hasPurchased() ||
                !IAPPrefHelper.hasPurchaseSubscribed() ||
                IAPPrefHelper.getSubscriptionData() == null;

        if (needQueryPurchaseHistory) {
            IAPUtils iapUtils = new IAPUtils();
            addDisposable(iapUtils.fetchSubscriptionInfoAsync(true)
                    .subscribe(SplashActivity::logSubscriptionSuccess,
                        SplashActivity::logSubscriptionError));
        }
    }

    public static void onIapInitError(Throwable e) {
        Log.error(TAG, "iapUtilsInitialize", e);
    }

    /**
     * The Completable subscribes on io, so clearSessionState never runs on the subscriber's
     * thread; callers add observeOn when they need the main thread afterwards.
     */
    public static Completable createClearSessionSingle() {
        return Completable.fromAction(SplashActivity::clearSessionState)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns true only for a non-null URI whose action URL started without throwing. Errors go to
     * handleDeeplinkError and return false, which lets goToNextActivity carry on routing.
     */
    public final boolean handleDynamicLink(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            ActionUrlHelper.startActivityByActionUrl(uri.toString(), this, getIntent(), true);
            return true;
        } catch (Throwable t) {
            ActionUrlHelper.handleDeeplinkError(this, t, null);
            return false;
        }
    }

    // Return true if finishing the activity.
    public final boolean finishDuplicateLaunch() {
        final String startScreenName = Globals.getInstance().getStartScreenName();
        // TextUtils.isEmpty(null) is true, so the middle clause reduces to
        // startScreenName.isEmpty(). The activity finishes only when the start screen name is an
        // empty string and this activity is not the task root.
        if (startScreenName != null && (!TextUtils.isEmpty(null) || startScreenName.isEmpty()) && !isTaskRoot()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Finishing a non-root splash uncovers the activity below it in the task, and no launcher is
     * started.
     */
    public final boolean finishIfNotTaskRoot() {
        if (!isTaskRoot()) {
            finish();
            return true;
        }
        return false;
    }

    public final boolean startRestartedActivity() {
        Tracer.TraceScope traceScope = Tracer.begin(TAG, " - gotoRestartedActivity - RestartService.getNextActivity");
        Intent intent = getIntent();
        Intent nextIntent = RestartService.getNextActivity(intent);
        traceScope.close();

        if (nextIntent != null) {
            Log.debug(TAG, "Next activity: " + nextIntent);

            // Only an intent aimed at this app's package (its screens resolve under the resource
            // package's name) is started; others fall through to the later checks.
            final boolean shouldStartNextIntent = IntentUtils.matchesAnyComponent(nextIntent,
                    getPackageName(),
                    "com.torletro.youcammakeup"
            );
            if (shouldStartNextIntent) {
                // The restart reason from the original intent is copied onto the next intent so
                // that the target screen can read it.
                nextIntent.putExtra("RestartService.reason", RestartService.getReason(intent));
                try {
                    startActivity(nextIntent);
                } catch (RuntimeException ex) {
                    Log.debug(TAG, "gotoRestartedActivity has exception: " + ex.getMessage() + " goto launcher instead.");
                    gotoTutorialOrLauncher();
                }
                // The splash finishes both after a successful start and after the fallback to the
                // tutorial or launcher, and returns true so routing stops.
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Precedence: pending link, restart target, duplicate launch, non-root task, then tutorial or
     * launcher. Each step that navigates returns, so exactly one of them handles the launch.
     */
    public void goToNextActivity() {
        Tracer.begin(TAG, "check and go to aborting activity");
        if (handleDynamicLink(pendingUri)) {
            TraceSection.mark("isHandleDynamicLink");
            return;
        }

        // restart
        Tracer.TraceScope traceScope;
        traceScope = Tracer.begin(TAG, "gotoRestartedActivity");
        boolean shouldReturn = startRestartedActivity();
        traceScope.close();
        if (shouldReturn) {
            return;
        }

        // bc
        traceScope = Tracer.begin(TAG, "gotoBCActivity");
        shouldReturn = finishDuplicateLaunch();
        traceScope.close();
        if (shouldReturn) {
            return;
        }

        // pause
        traceScope = Tracer.begin(TAG, "gotoPausedActivity");
        shouldReturn = finishIfNotTaskRoot();
        traceScope.close();
        if (shouldReturn) {
            return;
        }

        // tutorial promote or launcher
        traceScope = Tracer.begin(TAG, "gotoTutorialOrPromoteOrLauncherActivity");
        gotoTutorialOrLauncher();
        traceScope.close();
    }


    public final void gotoTutorialOrLauncher() {
        // Do not launch OpeningTutorialActivity or LauncherActivity while the splash has to wait.
        if (magicSplashMinimum != null && magicSplashMinimum.shouldWait()) {
            return;
        }
        Log.debug("PurgeCache", "gotoTutorialOrPromoteOrLauncherActivity");

        Intent intent;
        // Do not show promote subscription screen for churn user.
        boolean skipPromoteSubscription = IAPPrefHelper.isChurnUser() || IAPPrefHelper.isCanceledUser();
        Log.debug("PurgeCache", "gotoTutorialOrPromoteOrLauncherActivity flag 1");
        // The test-config tutorial override is checked first. The second branch calls
        // shouldShowTutorial only when forced test mode and the memory dumper are both off, and
        // that call saves the current version as a side effect.
        if (TestConfigHelper.getInstance().getOpeningTutorial() != TestConfigHelper.OpeningTutorial.DEFAULT) {
            Log.debug("PurgeCache", "gotoTutorialOrPromoteOrLauncherActivity flag 2, intent to opening tutorial");
            intent = createOpeningTutorialIntent();
        } else if (!TestConfigHelper.getInstance().forceTestMode && !MemoryDumper.INSTANCE.isEnabled() && shouldShowTutorial()) {
            Log.debug("PurgeCache", "gotoTutorialOrPromoteOrLauncherActivity flag 3, intent to opening tutorial");
            intent = createOpeningTutorialIntent();
        } else if (BannerUtils.shouldPromoteSubscription() && !skipPromoteSubscription) {
            Log.debug("PurgeCache", "gotoTutorialOrPromoteOrLauncherActivity flag 4, intent to launcher");
            intent = new Intent(getApplicationContext(), LauncherActivity.class);
            showPromoteSubscribe = true;
        } else {
            Log.debug("PurgeCache", "gotoTutorialOrPromoteOrLauncherActivity flag 5, intent to launcher");
            intent = new Intent(getApplicationContext(), LauncherActivity.class);
        }
        // Every branch sends the same three extras. display_promote_subscribe is true only when
        // the promote branch has set the field.
        intent.putExtra("is_from_splash", true);
        intent.putExtra("skip_promote_subscription_for_churn_user", skipPromoteSubscription);
        intent.putExtra("display_promote_subscribe", showPromoteSubscribe);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_faster, R.anim.fade_out_faster);
        finish();
    }

    public final boolean hasCameraPermission() {
        return PermissionRequest.hasPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * Reads every SKU row for the current ID; updateSkus calls it on the io scheduler.
     */
    public static Collection<SkuMetadata> getAllSkus() {
        return SkuUpdateDao.queryAll(DatabaseHelper.getDatabase(), IdProvider.getId());
    }

    /**
     * Runs on the main thread between two io hops, so the loader view is only touched on the main
     * thread. It shows the loader when rows exist and passes the collection through unchanged.
     */
    public final Collection<SkuMetadata> onChannelHistoryCleaned(Collection<SkuMetadata> skus) {
        if (!skus.isEmpty()) {
            loadingAnimator.show();
        }
        return skus;
    }

    /**
     * Decides per SKU whether a refresh is needed for the current ID and the current channel, and
     * logs the decision.
     */
    public static boolean isSkuReadyToUpdate(SkuMetadata sku) {
        boolean readyToUpdate = SkuManager.isJustUpdateNeeded(sku, IdProvider.getId(), ChannelUnit.getCurrentChannel());
        Log.debug(TAG, sku.getGuid() + " is " + (readyToUpdate?"":"not ") + "ready to update");
        return readyToUpdate;
    }

    /**
     * Skips the manager call for an empty list. It returns the GUIDs through Lists.transform, a
     * lazy view over the input; for example, two SKUs in give their two GUIDs out.
     */
    public static List updateSkuList(List skus) {
        Log.debug(TAG, skus.size() + " skus should be updated");
        if (!skus.isEmpty()) {
            SkuManager.getInstance().updateSkuList(skus, IdProvider.getId(), ChannelUnit.getCurrentChannel());
        }
        return Lists.transform(skus, SkuMetadata::getGuid);
    }

    /**
     * Called from doFinally, so the loader hides and the SKU task is reported after success, error
     * or an empty result alike.
     */
    public final void onUpdateSkuComplete() {
        loadingAnimator.hide();
        markTaskComplete(Task.UPDATE_SKU_DATA_COMPLETE);
    }

    /**
     * The toast is debug-only, so release builds only write the log line.
     */
    public static void logUpdatedSkus(List updatedSkus) {
        if (updatedSkus.isEmpty()) {
            Log.debug(TAG, "no sku need to update");
        } else {
            final String msg = "The sku " + Joiner.on(",").join(updatedSkus) + " have been updated";
            ToastUtils.createToastBuilder().setDebugOnly().setLongDuration().setMessage(msg).show();
            Log.debug(TAG, msg);
        }
    }

    /**
     * Thread hops: the query runs on io, the loader is updated on main, filtering and the batch
     * update run on io, and the finish and logging run on main. Errors go to ErrorHandler.DEFAULT,
     * and doFinally still reports the task.
     */
    public final void updateSkus() {
        addDisposable(Observable.fromCallable(SplashActivity::getAllSkus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(this::onChannelHistoryCleaned)
            .observeOn(Schedulers.io())
            .flatMap(Observable::fromIterable)
            .filter(SplashActivity::isSkuReadyToUpdate)
            .toList()
            .map(SplashActivity::updateSkuList)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(this::onUpdateSkuComplete)
            .subscribe(SplashActivity::logUpdatedSkus, ErrorHandler.DEFAULT)
        );

    }

    /**
     * Separate from the collection overload of the same name: this one reports the channel cleanup
     * task.
     */
    public final void onChannelHistoryCleaned() {
        markTaskComplete(Task.CLEAN_CHANNEL_HISTORY_DATA);
    }

    /**
     * doOnTerminate runs on completion or error and errors are ignored, so the channel task is
     * reported however clearNetworkTasks ends.
     */
    public final void cleanChannelHistory() {
        Completable.fromRunnable(SplashActivity::clearNetworkTasks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::onChannelHistoryCleaned)
                .subscribe(ErrorHandlers.ignoreErrors());
    }

    public static void runSkuUpdate(SplashActivity activity) {
        activity.updateSkus();
    }

    public static void savePendingSkus(List pendingSkus) {
        AppSettings.setPendingSkus(pendingSkus);
    }

    /**
     * Always an empty list, so the preference migration loop and the pending check find nothing to
     * do.
     */
    public static List<? extends MigratingPreferences> getPreferenceItems() {
        return ImmutableList.<MigratingPreferences>of();
    }

    public static List getAllPreferenceItems() {
        return getPreferenceItems();
    }

    public static void runPreferencesUpdate(SplashActivity activity) {
        activity.updateAllPreferences();
    }

    /**
     * doFinally runs onComplete after success or error, so the benchmark task is reported even
     * when the live-flag setup fails.
     */
    public final void runCameraBenchmark(float fps, Action onComplete) {
        addDisposable(PerformanceHelper.initSupportedLivePeltaRelFlag(fps)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(onComplete)
                .subscribe(SplashActivity::onLivePeltaRelFlagReady,
                        SplashActivity::onLivePeltaRelFlagError));
    }

    public static void onLivePeltaRelFlagReady() {
        Log.debug(TAG, "initSupportedLivePeltaRelFlag completed.");
    }

    public static void onLivePeltaRelFlagError(Throwable e) {
        Log.error(TAG, "initSupportedLivePeltaRelFlag error: ", e);
    }

    /**
     * Static bridge for the benchmark callback; it forwards to the instance method with the
     * caller's completion action.
     */
    public static void showCameraBenchmark(SplashActivity activity, float fps, Action onComplete) {
        activity.runCameraBenchmark(fps, onComplete);
    }

    public static void clearNetworkTasks() {
        // The channel history is cleared only when the channel databases were not just dropped by
        // the upgrade to version 65574.
        if (!ChannelUnit.upgradeDb(65574)) {
            ChannelUnit.clearAllChannels();
        }
    }

    public static void runCleanChannelHistory(SplashActivity activity) {
        activity.cleanChannelHistory();
    }


    public static void completeTask(SplashActivity activity, Task task) {
        activity.markTaskComplete(task);
    }

    public final void markTaskComplete(Task task) {
        // Reports are dropped once all tasks are done, so saveCurrentVersion and navigation run
        // only once per activity.
        if (taskTracker.allTasksDone) {
            return;
        }
        // Start the next activity once every task has completed.
        if (taskTracker.addCompletedTask(task)) {
            taskTracker.allTasksDone = true;
            // Saving the version marks startup as finished for this build;
            // hasInitializedThisVersion compares against the value written here.
            saveCurrentVersion();
            runOnUiThread(startNextTask);
        }
    }

    public final class UpdatePreferencesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            Tracer.TraceScope traceScope = Tracer.begin(TAG, "UpdatePreferencesTask");
            // The cast is unchecked, and with the empty item list no migrate call runs.
            for (MigratingPreferences task : (List<MigratingPreferences>) getAllPreferenceItems()) {
                task.migrate();
            }
            traceScope.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            completeTask(SplashActivity.this, Task.UPDATE_PREFERENCES_COMPLETE);
        }
    }

    public final class ClearPreferencesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            Tracer.TraceScope traceScope= Tracer.begin(TAG, "ClearPreferencesTask");
            // Each clear checks its own cleared flag and sets it afterwards, so the work happens
            // only until it succeeds once. needsCacheClear reads the same flags to decide whether
            // this task starts at all.
            clearEvCache();
            clearModifiedDateCache();
            traceScope.close();
            return null;
        }

        public final void clearEvCache() {
            if (!PeriodicCache.isCleared()) {
                PeriodicCache.CacheKeyMigration.clearCacheEntries();
                PeriodicCache.markOldKeysRemoved();
            }
        }

        public final void clearModifiedDateCache() {
            if (!ModifiedDateCacheUtils.isCleared()) {
                ModifiedDateCacheUtils.CacheKeys.clearCacheKeys();
                ModifiedDateCacheUtils.markOldKeysRemoved();
            }
        }

        @Override
        public void onPostExecute(Void result) {
            completeTask(SplashActivity.this, Task.CLEAR_PREFERENCES_COMPLETE);
        }
    }

    /**
     * Turns the camera GPS tag off when location permission is missing; it never turns the tag on.
     */
    public static void updateLocationSetting() {
        if (!LocationPermissionHelper.hasLocationPermission() && AppSettings.getCameraSettingGps()) {
            AppSettings.setCameraSettingGps(false);
        }
    }

    /**
     * Compares only major, minor and patch of the version saved for the tutorial against the
     * running one. For example, saved 5.2.1 against current 5.3.0 is a change, while 5.2.1 against
     * 5.2.1 is not.
     */
    public static boolean isVersionChanged() {
        VersionUtils.Version lastVersion = VersionUtils.parseVersion(AppSettings.getAppVersionOpeningTutorial());
        VersionUtils.Version currentVersion = VersionUtils.parseVersion(ProductInfo.getVersionName());
        return lastVersion.major != currentVersion.major
                || lastVersion.minor != currentVersion.minor
                || lastVersion.patch != currentVersion.patch;
    }

    private void init() {
        // initModelsIfNeeded runs on io, and initAfterDeviceCheck follows on the main thread. An
        // error goes to ErrorHandler.DEFAULT, and initData is then never reached.
        addDisposable(initModelsIfNeeded()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initAfterDeviceCheck, ErrorHandler.DEFAULT));
    }

    /**
     * An unsupported CPU stops startup here. Otherwise the GPS setting is corrected and Stylist
     * memory freed before initData starts the jobs.
     */
    public final void initAfterDeviceCheck() {
        Tracer.TraceScope traceScope = Tracer.begin(TAG, "isDeviceSupported");
        boolean shouldReturn = !isDeviceSupported();
        traceScope.close();
        if (shouldReturn) {
            return;
        }

        traceScope = Tracer.begin(TAG, "updateLocationSetting");
        updateLocationSetting();
        traceScope.close();

        traceScope = Tracer.begin(TAG, "Stylist.getInstance().initModelCacheMap()");
        Stylist.getInstance().freeMemory();
        traceScope.close();

        initData();
    }

    /**
     * x86 CPUs skip both checks. An ARM-only CPU without the feature is fatal with hint 001. A
     * device flagged by Globals is given hint 002 but is still treated as supported.
     */
    public final boolean isDeviceSupported() {
        String alertHint = null;
        boolean hasError = false;
        if (!DeviceInfo.CpuInfo.isX86Cpu) {
            if (DeviceInfo.CpuInfo.isArmOnly && !DeviceInfo.CpuInfo.isArmWithFeature) {
                hasError = true;
                alertHint = getString(R.string.Message_Dialog_Unsupport_Device_001) + " [001]";
            } else if (Globals.isUnsupportedDevice()) {
                alertHint = getString(R.string.Message_Dialog_Unsupport_Device_002) + " [002]";
            }
        }

        if (alertHint != null) {
            // Every hint is reported, including the non-fatal 002 case.
            new DeviceSupportReporter(alertHint, DeviceInfo.CpuInfo.isArmOnly, DeviceInfo.CpuInfo.isArmWithFeature).send();
        }

        // Only the fatal case shows a dialog and returns false. The dialog closes and the activity
        // finishes 3000 ms later, and only if the activity still passes its condition check when
        // the guard runs.
        if (alertHint != null && hasError) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(alertHint);
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
            final long delayMillis = 3000;
            final Runnable guardAltDialog = ConditionalGuards.guardRunnable(ConditionalGuards.activityCondition(this), new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            handler.postDelayed(guardAltDialog, delayMillis);
            return false;
        }

        return true;
    }

    /**
     * Blocks until the module is loaded. On failure it records the fatal state and message so that
     * later onCreate calls in this process show the same dialog.
     */
    @MainThread
    public static boolean waitForVenusModule(Activity activity) {
        try {
            VenusHelper.getInstance().waitForModuleLoaded();
            return true;
        } catch (Throwable e) {
            Log.error(TAG, "waitForVenusModuleLoaded", e);
            hasFatalError = true;
            fatalErrorRes = R.string.common_error_reinstall_app;
            showErrorDialog(activity, fatalErrorRes);
            return false;
        }
    }

    public static void showErrorDialog(Activity activity, @StringRes int messageRes) {
        // Nothing is shown when the activity fails its condition check. The dialog has no buttons
        // set here and cannot be cancelled.
        if (!ConditionalGuards.activityCondition(activity).isSatisfied()) {
            return;
        }
        String message = Globals.getInstance().getString(messageRes);
        new AlertDialog.ThemedBuilder(activity)
                .applyTheme()
                .setMessage(message)
                .show()
                .setCancelable(false);
    }

    /**
     * Animates a row of loading dots inside the splash layout; bind must run after the content
     * view is set and before show or hide.
     */
    public static class LoadingDotsAnimator {
        public final Activity activity;
        public final Handler handler;
        public final Runnable dotAnimator = new Runnable() {
            public int dotIndex = 1;

            @Override
            public void run() {
                final String dot = ".";
                String text = dot;

                // The first two ticks each append a dot and the third resets the text to a single
                // dot, so the cycle is append, append, reset, once every 1000 ms, until hide
                // removes the callback.
                if (dotIndex < 3) {
                    text = dotText.getText() + dot;
                    dotIndex += 1;
                } else {
                    dotIndex = 1;
                }
                dotText.setText(text);
                handler.postDelayed(this, 1000L);
            }
        };
        public View textContainer;
        public TextView dotText;

        public LoadingDotsAnimator(@NonNull Activity activity, @NonNull Handler handler) {
            this.activity = Preconditions2.checkNotNull(activity);
            this.handler = Preconditions2.checkNotNull(handler);
        }

        /**
         * Needs bind to have run first, since it touches textContainer; the first tick comes 1 s
         * after show.
         */
        public void show() {
            textContainer.setVisibility(View.VISIBLE);
            handler.postDelayed(dotAnimator, 1000L);
        }

        public void bind(Bundle savedInstanceState) {
            textContainer = activity.findViewById(R.id.updatingTextContainer);
            dotText = (TextView) activity.findViewById(R.id.updatingDotText);
        }

        /**
         * removeCallbacks removes every pending tick of the animator, which stops the chain.
         */
        public void hide() {
            textContainer.setVisibility(View.GONE);
            handler.removeCallbacks(dotAnimator);
        }
    }

    public static boolean isSpaceEnough(SplashActivity activity) {
        return activity.spaceEnough;
    }

    /**
     * Static setters that store the flag on the given activity and return the value just stored.
     */
    public static boolean setSpaceEnough(SplashActivity activity, boolean spaceEnough) {
        activity.spaceEnough = spaceEnough;
        return spaceEnough;
    }

    public static boolean setHasResumed(SplashActivity activity, boolean hasResumed) {
        activity.hasResumed = hasResumed;
        return hasResumed;
    }

    public static LoadingDotsAnimator getLoadingAnimator(SplashActivity activity) {
        return activity.loadingAnimator;
    }

    public final void updateAllPreferences() {
        updatePanelData();
        updateSkuData();
    }

    /**
     * Works on a copy of the stored pending list. For example, with stored [a, b] where both
     * prefetches succeed, the copy empties and [] is saved. If b's prefetch throws, the stream
     * stops, the completion action never runs, and the stored list stays [a, b].
     */
    public final void updatePanelData() {
        final List<String> panels = AppSettings.getPendingPanels();
        final List<String> pendingPanels = new ArrayList<>();
        pendingPanels.addAll(panels);

        addDisposable(Observable.fromIterable(panels)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        PanelDataCenter.prefetchPanels(Collections.singletonList(s));
                        return s;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        pendingPanels.remove(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Do nothing.
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        AppSettings.setPendingPanels(pendingPanels);
                    }
                }));
    }

    /**
     * Uses the same pattern as updatePanelData. Each SKU removed after a successful update drops
     * out of the copy, and the copy is saved only when every item finishes without error.
     */
    public final void updateSkuData() {
        final List<String> skus = AppSettings.getPendingSkus();
        final List<String> pendingSkus = new ArrayList<>();
        pendingSkus.addAll(skus);

        addDisposable(Observable.fromIterable(skus)
                .map(SplashActivity::updateSkuInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(s -> removeFromList(pendingSkus, s),
                        SplashActivity::ignoreError,
                        () -> savePendingSkus(pendingSkus)));
    }

    /**
     * Updates the localization of one SKU for each supported language, then returns the same ID so
     * that the subscriber can remove it from the pending copy.
     */
    public static String updateSkuInfo(String sku) {
        SupportedLanguages languages = SkuUtils2.getSupportedLanguages();
        SkuMetadata skuInfo = PanelKernel.getInstance().getSku(sku, SkuUnit.getSkuType(sku));
        for (String languageCode : languages.getLanguages()) {
            SkuManager.getInstance().updateLocalization(skuInfo, languageCode);
        }
        return sku;
    }

    public static void removeFromList(List l, String item) {
        l.remove(item);
    }

    public static void ignoreError(Throwable e) {
    }

    public final void onCameraBenchmarkComplete() {
        markTaskComplete(Task.CAMERA_BENCHMARK_INFO_COMPLETE);
    }

    public class CollectCameraInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            Log.debug(TAG, "do CollectCameraInfoTask");

            Tracer.TraceScope traceScope = Tracer.begin(TAG, "CollectCameraInfoTask");
            // Defaults used when a camera is missing, cannot be opened or reports no sizes.
            int frontMaxSize = PhotoQuality.MemoryCriteria.current().high;
            int backMaxSize = PhotoQuality.MemoryCriteria.current().high;

            Tracer.TraceScope sectionScope = Tracer.begin(TAG, " - CollectCameraInfoTask - background process - getCameraParameter CAMERA_FACING_FRONT");
            Camera.Parameters frontParam = getCameraParameters(Camera.CameraInfo.CAMERA_FACING_FRONT);
            sectionScope.close();

            sectionScope = Tracer.begin(TAG, " - CollectCameraInfoTask - background process - find max picture size for front camera");
            if (frontParam != null) {
                try {
                    List<Camera.Size> sizeList = frontParam.getSupportedPictureSizes();
                    if (sizeList != null && !sizeList.isEmpty()) {
                        // Takes the first size after sorting with CameraUtils.SIZE_COMPARATOR and
                        // keeps its longer side; for example, 4000x3000 gives 4000.
                        Collections.sort(sizeList, CameraUtils.SIZE_COMPARATOR);
                        int maxSize = sizeList.get(0).width;
                        int minSize = sizeList.get(0).height;

                        frontMaxSize = (maxSize > minSize) ? maxSize : minSize;
                    }
                } catch (Throwable e) {
                    Log.warn(TAG, "get camera parameter(front) supported picture sizes fail. flatten:" + frontParam.flatten(), e);
                }
            }
            sectionScope.close();

            sectionScope = Tracer.begin(TAG, " - CollectCameraInfoTask - background process - getCameraParameter CAMERA_FACING_BACK");
            Camera.Parameters backParam = getCameraParameters(Camera.CameraInfo.CAMERA_FACING_BACK);
            sectionScope.close();

            sectionScope = Tracer.begin(TAG, " - CollectCameraInfoTask - background process - find max picture size for back camera");
            if (backParam != null) {
                try {
                    List<Camera.Size> sizeList = backParam.getSupportedPictureSizes();
                    if (sizeList != null && !sizeList.isEmpty()) {
                        Collections.sort(sizeList, CameraUtils.SIZE_COMPARATOR);
                        int maxSize = sizeList.get(0).width;
                        int minSize = sizeList.get(0).height;

                        backMaxSize = (maxSize > minSize) ? maxSize : minSize;
                    }
                } catch (Throwable e) {
                    Log.warn(TAG, "get camera parameter(back) supported picture sizes fail. flatten:" + backParam.flatten(), e);
                }
            }
            sectionScope.close();

            // The collected flag is set even if both cameras failed, so the defaults are stored
            // and collection is not tried again. The stored size is the larger of the two; for
            // example, back 4000 and front 3264 store 4000.
            AppSettings.setCameraInfoCollected(true);
            AppSettings.setCameraMaxSize((backMaxSize > frontMaxSize) ? backMaxSize : frontMaxSize);
            traceScope.close();
            return null;
        }

        /**
         * Returns null when the ID found for a facing reports a different facing, or when opening
         * the camera fails. The camera is released in finally whenever it was opened.
         */
        public final Camera.Parameters getCameraParameters(int cameraFacing) {
            Camera.Parameters parameters = null;
            Camera camera = null;

            try {
                int id = CameraUtils.getCameraId(cameraFacing);
                if (CameraUtils.getCameraFacing(id) != cameraFacing) {
                    return null;
                }

                camera = Camera.open(id);
                parameters = camera.getParameters();
            } catch (Exception ex) {
                Log.error(TAG, "getCameraParameter() fail.", ex);
                parameters = null;
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }

            return parameters;
        }

        @Override
        public void onPostExecute(Void result) {
            completeTask(SplashActivity.this, Task.CAMERA_INFO_COLLECTED);
        }
    }

    /**
     * Global initialization runs on io, then the session is cleared, also on io; init observes the
     * result on the main thread.
     */
    public final Completable initModelsIfNeeded() {
        return Completable.fromRunnable(this::initGlobalsFully)
            .subscribeOn(Schedulers.io())
            .andThen(createClearSessionSingle());
    }

    public final void onUmaOldFilesCleaned() {
        AppSettings.setUmaFileDeleted(true);
        markTaskComplete(Task.CLEAN_UMA_OLD_FILES_COMPLETE);
    }

    public final void onUmaCleanError(Throwable e) {
        markTaskComplete(Task.CLEAN_UMA_OLD_FILES_COMPLETE);
    }

    /**
     * Only linking and class-definition errors are caught and turned into the reinstall prompt.
     * Any other throwable ends the Completable with an error, so the cache clearing below does not
     * run.
     */
    public final void initGlobalsFully() {
        Tracer.TraceScope traceScope = Tracer.begin(TAG, "Globals.initFully");
        boolean showAlert = TestConfigHelper.getInstance().isForceShowEngineLoadFailDialog();
        try {
            Globals.initFully();
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            Log.error(TAG, "Globals.initFully fail", e);
            showAlert = true;
        }

        if (showAlert) {
            // The prompt is posted to the main thread because this method runs on io.
            PfCommon.runOnMainThread(SplashActivity.this::showReinstallPromptNow);
        }
        traceScope.close();

        // Clearing the flag makes initData ask CloudBenchmark again, because hasRunGpuBenchmark
        // then reads false.
        if (TestConfigHelper.getInstance().isForceGpuBenchmark()) {
            AppSettings.BenchmarkSettings.setHasRunGpuBenchmark(false);
        }

        traceScope = Tracer.begin(TAG, "StatusManager.removeSessionCacheFile");
        StatusManager.clearSessionFiles();
        traceScope.close();

        traceScope = Tracer.begin(TAG, "BeautifierEditCenter.getInstance().clearCacheFiles");
        BeautifierEditCenter.getInstance().clear();
        traceScope.close();

        traceScope = Tracer.begin(TAG, "Stylist.getInstance().clearGlobalCacheFiles");
        Stylist.getInstance().clearCache();
        traceScope.close();

        traceScope = Tracer.begin(TAG, "Stylist.clearWigThumbCacheFile");
        Stylist.clearWigThumbCacheFile();
        traceScope.close();

        traceScope = Tracer.begin(TAG, "PeltaRelCacheHelper.clearAllCacheFile");
        PeltaRelCache.resetCaches();
        traceScope.close();
    }

    public final void showReinstallPromptNow() {
        showReinstallPrompt(this);
    }

    /**
     * Shows the prompt only while the activity is alive. Both buttons end the process, so the user
     * cannot continue past a failed engine load.
     */
    public static void showReinstallPrompt(Activity activity) {
        if (ConditionalGuards.isActivityAlive(activity)) {
            new AlertDialog.ThemedBuilder(activity)
                .applyTheme()
                .setNegativeButton(R.string.confirm_leave, (dialog, which) -> exitApp(activity, dialog, which))
                .setPositiveButton(R.string.dialog_Ok, (dialog, which) -> redownloadAndExit(activity, dialog, which))
                .setMessage(R.string.common_load_kernel_fail_ask_reinstall)
                .show();
        }
    }

    /**
     * Restarts through RestartService, passing the current intent, when splash startup has not
     * finished for the running version.
     */
    public static void restartIfNotInitialized(Activity activity) {
        if (!hasInitializedThisVersion()) {
            RestartService.restart(activity, null, activity.getIntent());
        }
    }

    public static void saveVersionIfChanged(boolean showTutorial) {
        if (showTutorial) {
            AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        }
    }

    /**
     * True when startup has not finished for this version or the app is in special mode.
     */
    public static boolean shouldSuspendInitialization() {
        boolean hasInitializedByThisVersion = hasInitializedThisVersion();
        boolean abortForLeavingSpecialMode = BaseFragmentActivity.Support.isSpecialMode();
        Log.debug(TAG, "suspendInitialization hasInitializedByThisVersion=" + hasInitializedByThisVersion +
                ", abortForLeavingSpecialMode=" + abortForLeavingSpecialMode);
        return !hasInitializedByThisVersion || abortForLeavingSpecialMode;
    }

    /**
     * Exact string match on version names, so any difference in the name counts. isVersionChanged,
     * by contrast, compares only the three numeric fields.
     */
    public static boolean hasInitializedThisVersion() {
        return ProductInfo.getVersionName().equals(AppSettings.getAppVersionSplashInitDone());
    }

    public static void saveCurrentVersion() {
        AppSettings.setAppVersionSplashInitDone(ProductInfo.getVersionName());
    }

    /**
     * True if any of the database upgrade, preference migration, cache clearing, panel or SKU
     * prefetch, or template update is pending; initData shows the loader in that case.
     */
    public static boolean needsDataUpdate() {
        return DatabaseOpenHelper.hasPendingUpgrade() || hasPendingPreferenceUpdates() || needsCacheClear()
                // There are panels to be prefetched.
                || !AppSettings.getPendingPanels().isEmpty()
                // There are skus to be prefetched.
                || !AppSettings.getPendingSkus().isEmpty() || TemplateUtils.needsUpdate();
    }

    public static boolean hasPendingPreferenceUpdates() {
        for (MigratingPreferences task : getPreferenceItems()) {
            if (!task.isPreferencesCopied()) {
                return true;
            }
        }
        return false;
    }

    public static boolean needsCacheClear() {
        return !PeriodicCache.isCleared() || !ModifiedDateCacheUtils.isCleared();
    }

    /**
     * Has a side effect: a changed version is saved at once, so the next call sees no change. The
     * tutorial shows, outside the special edition, when it was never shown or the version changed.
     */
    public static boolean shouldShowTutorial() {
        boolean isFirstTimeSetUp = isVersionChanged();
        saveVersionIfChanged(isFirstTimeSetUp);

        return !PackageUtils.isSpecialEdition() && (!AppSettings.getHadShownOpeningTutorial() || isFirstTimeSetUp);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Both animations are passed through DeviceCheck.resolveAnimation before use, including
        // the fade used by gotoTutorialOrLauncher.
        super.overridePendingTransition(DeviceCheck.resolveAnimation(enterAnim), DeviceCheck.resolveAnimation(exitAnim));

    }

    public static void showNotEnoughSpace(SplashActivity activity) {
        activity.showNotEnoughSpaceDialog();
    }

    /**
     * The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out;
     * startup does not continue from here.
     */
    public final void showNotEnoughSpaceDialog() {
        new AlertDialog.ThemedBuilder(this)
                .applyTheme()
                .setMessage(R.string.common_error_not_enough_space)
                .setDismissOnButtonClick(true)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show()
                .setCancelable(false);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.CONNECTIVITY_SERVICE.equals(name)) {
            // The connectivity service is taken from the application context.
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On the fatal path no layout is set and initActivity is skipped; Globals is reset and
        // only the error dialog is shown.
        if (hasFatalError) {
            super.onCreate(savedInstanceState);
            Globals.reset();
            showErrorDialog(SplashActivity.this, fatalErrorRes);
            return;
        }

        super.onCreate(savedInstanceState);
        initActivity(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (magicSplashMinimum != null) {
            magicSplashMinimum.destroy();
        }
        // Disposing stops pending Rx callbacks that would touch this activity, and removing the
        // dot animator stops its Handler chain. The interstitial release matches the preload made
        // in initActivity.
        disposables.dispose();
        handler.removeCallbacks(loadingAnimator.dotAnimator);
        super.onDestroy();
        // Release preloading interstitial
        InterstitialHelper.release(Usage.PRELOAD_INTERSTITIAL_SPLASH);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (magicSplashMinimum != null) {
            magicSplashMinimum.pause();
        }
    }

    @Override
    public void onResume() {
        if (hasFatalError) {
            super.onResume();
            return;
        }

        super.onResume();
        // Starts init only when it has not been started and checkSpaceTask confirmed the space.
        if (!hasResumed && spaceEnough) {
            init();
        }

        hasResumed = true;

        if (magicSplashMinimum != null) {
            magicSplashMinimum.resume();
        }
    }

    public final boolean shouldCleanUmaFiles() {
        return !AppSettings.isUmaFileDeleted();
    }

    /**
     * Runs on io from initBackgroundTasks, and the device-ID cleanup runs only while the deleted
     * flag is unset.
     */
    public final void onLauncherDialogPlaceholder() {
        if (shouldCleanUmaFiles()) {
            DeviceIdProvider.cleanUp();
        }
    }
}
