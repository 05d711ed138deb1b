/*
 * Gives the app's screens a shared activity base that hands its lifecycle callbacks, content-view
 * setup, back key and activity results to a Support helper, which keeps the per-screen state. That
 * state is a pause flag with a queue of deferred tasks, one counted busy dialog shared by all open
 * busy sessions, a back-key gate of tasks, a bag of subscriptions disposed on destroy, and a
 * subject that emits the activity once it is both resumed and focused. The Support built here is
 * the wake-lock kind, which also drives idle tracking on resume, pause and user interaction.
 * PurchaseHelper runs the account-hold dialog and purchase refresh against the billing helpers and
 * drops its callback on each pause. Android calls onCreate before the other callbacks, and release
 * in onDestroy completes the subject and tears the busy dialog down.
 */
package com.torletro.youcammakeup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.android.vending.billing.util.Inventory;
import com.renvivel.signup.BaseActivity;
import com.torletro.uma.UMA;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.activity.SplashActivity;
import com.torletro.youcammakeup.activity.SplashActivityForLeave;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.clflurry.SessionSubscriberEvent;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.ActionFactory;
import com.torletro.youcammakeup.unit.ActivityUnit;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.PanelView;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.StorageMonitor;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.PurchaseRecord;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Runnables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.FacebookShareHelper;
import com.pf.common.utility.IdleHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.StatusBarUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.TaskQueue;
import com.pf.common.utility.ViewThrottler2;

import app.ui.WindowHelper;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import app.multilayer.ActivityHost;
import app.multilayer.EdgeToEdgeActivity;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import app.resources2.InventoryListener;

import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;

import app.context.PfCommon;
import app.dialog.Readiness;
import app.iap.AccountHoldUtils;
import io.reactivex.internal.functions.Functions;
import app.session.SessionTracker;
import schedulers.BackgroundSchedulers;
import threading.QueueDrainer;
import app.timing.TraceSection;
import rxutil.DisposableBag;
import io.reactivex.disposables.Disposable;
import validation.Preconditions2;

/**
 * Base class for activities within the app.
 *
 * Lifecycle work is delegated to {@link Support}.
 *
 * If you need any customization, override the method and remember to call the super();
 */
public class BaseFragmentActivity extends EdgeToEdgeActivity implements ActivityHost
{
    /**
     * Built with the activity itself; all lifecycle forwarding below goes through this instance,
     * and being a WakeLockSupport it also drives IdleHelper on pause, resume and interaction.
     */
    public final Support support = new WakeLockSupport(this);
    /**
     * Busy sessions the purchase flow asks for come from this activity's Support, so they share
     * its single counted busy dialog with the screen's own indicators.
     */
    public final PurchaseHelper purchaseHelper = new PurchaseHelper(this) {
        @Override
        public BusySession createDefault() {
            // 1500 ms show delay and no label, as Support.showBusyIndicator gives them.
            return support.showBusyIndicator();
        }

        @Override
        public BusySession createWithTitle(long showDelayMills, @StringRes int labelResId) {
            return support.showBusyIndicatorFor(showDelayMills, labelResId);
        }
    };

    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        // Super comes first so the window content exists before Support adds the debug button to
        // the decor view and colors the status bar; the other two overloads keep the same order.
        super.setContentView(layoutResID);
        support.setupContentViewRes(layoutResID);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        support.setupContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        support.setupContentViewParams(view, params);
    }

    @Override
    public BusySession showBusyIndicator()
    {
        return support.showBusyIndicator();
    }

    @Override
    public Observable<Activity> activityObservable()
    {
        return support.activityObservable();
    }

    @Override
    @UiThread
    public final boolean runWhenShown(Runnable task)
    {
        // Runs the task at once unless the activity is paused; a paused activity queues it and it
        // runs when onResumed drains the queue. True means it ran now.
        return support.runWhenShown(task);
    }

    /** Runs the action once the activity is ready (shown): at once when it is, else when it next shows. */
    @UiThread
    public final boolean runAfterReadyAction(Runnable action) {
        return support.runWhenShown(action);
    }

    @Override
    public BusySession showBusyIndicatorFor(long showDelayMills, @StringRes int labelResId) {
        return support.showBusyIndicatorFor(showDelayMills, labelResId);
    }

    /** The name many screens call for showBusyIndicatorFor. */
    public BusySession showBusyIndicator(long showDelayMills, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMills, labelResId);
    }

    /**
     * Another alias with the same delay and label arguments as showBusyIndicatorFor.
     */
    public BusySession showBusyDelayed(long showDelayMills, @StringRes int labelResId) {
        return showBusyIndicatorFor(showDelayMills, labelResId);
    }

    /** The busy indicator without the show delay and without a label. */
    public BusySession showBusyIndicatorNow() {
        // A zero delay and a zero label id are passed straight through to Support.
        return showBusyIndicatorFor(0L, 0);
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Subscriptions added here are disposed together in Support.release from onDestroy, so one
        // that must outlive the screen does not belong here.
        support.addDisposable(disposable);
    }

    public int addRunnableToGate(Runnable runnable) {
        // The returned id is the handle for removeGateTask; while any gate task is queued, the
        // back key runs a gate task instead of taking the normal back step.
        return support.addGateTask(runnable);
    }

    @Override
    public ViewThrottler2 getThrottler() {
        return support.getThrottler();
    }

    public Support getSupport() {
        return support;
    }

    /**
     * Releases one busy indicator request; the dialog is dismissed when none remain.
     */
    @Deprecated
    public void hideBusyIndicator()
    {
        // Each call releases one request made through the showBusyIndicator methods; extra calls
        // do nothing once no dialog is held, since Support returns early.
        support.dismissBusyIndicator();
    }

    /**
     * Whether this activity is currently paused.
     */
    @Deprecated
    public boolean isPaused()
    {
        // True from the start of onPause until the end of onResume, because Support marks it
        // before super.onPause and clears it after super.onResume.
        return support.isPaused();
    }

    public boolean isDeviceFlagged() {
        // True when Globals.isLastActivity reports this activity.
        return support.isDeviceFlagged();
    }

    public void handleBackPress()
    {
        // The gate has first claim: a queued gate task absorbs the back key and the inherited back
        // handling is skipped.
        if (!support.tryBlockBack()) {
            super.onBackPressed();
        }
    }

    /**
     * A back step the screen starts itself (its back button); true when it was handled. By
     * default the screen leaves for its back target, else Back is handled as the system key is.
     */
    protected boolean handleBackPressed()
    {
        // A subclass with a back target returns true from navigateToBackTarget and the platform
        // back step is skipped.
        if (!navigateToBackTarget()) {
            handleBackPress();
        }
        // True either way, so the caller needs no fallback of its own.
        return true;
    }

    /** The screen's cancelable busy view was cancelled with back; the base keeps nothing for it. */
    public void onCancel() {
    }

    /** Whether a cancel of the busy view is to be ignored now; the base blocks none. */
    public boolean isCancelBlocked() {
        return false;
    }

    /** A step to the home screen that the screen takes itself; by default it takes none (false). */
    public boolean goHome() {
        return false;
    }

    /**
     * Starts the screen this one should go back to; false when there is none.
     */
    protected boolean navigateToBackTarget()
    {
        // The base has no target, so handleBackPressed falls through to handleBackPress.
        return false;
    }

    /**
     * Runs the last task of the gate, if any.
     *
     * @return true if a gate task absorbed the back press.
     */
    public final boolean tryLockBack() {
        // The same check as Support.tryBlockBack, so a screen can let the gate absorb its own back
        // step without the platform one.
        return support.tryBlockBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // FacebookShareHelper sees the result first; when it claims it, the inherited handling
        // through super is skipped.
        if (support.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed()
    {
        // Support's ViewThrottler2 decides: the back key is acted on only when tryAcquire with the
        // default throttle window returns false; this method is final, so screens change back
        // behavior through the gate or by overriding handleBackPress.
        if (!getThrottler().tryAcquire(ViewThrottler2.DEFAULT_THROTTLE_MS, TimeUnit.MILLISECONDS, null)) {
            handleBackPress();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Support does nothing here; a Support subclass can react to the change.
        support.onConfigChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After super so the window and intent exist; this registers the activity in Globals,
        // starts IAP init, and may show a reinstall prompt or redirect to the leave-mode splash
        // and finish.
        support.onCreateSupport(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // Release comes before super.onDestroy so disposables and the busy dialog are torn down
        // while the window still exists.
        support.release();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Only the inherited handling runs; the new intent is not passed to Support.
        super.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        // Pause is marked before super.onPause, so tasks given to runWhenShown from here on are
        // queued.
        support.onPaused();
        // Drops the account-hold callback so it cannot show its dialog on a screen that is not in
        // front; checkAccountHold adds it again.
        purchaseHelper.unregisterBilling();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // After super so the activity is fully resumed before queued tasks run and the show state
        // may fire.
        support.onResumed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current StatusManager image id and marks the state saved until the next
        // resume.
        support.saveState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Opens the analytics session through CLFlurryAgentHelper; onStop ends it before
        // super.onStop.
        support.onStarted();
    }

    @Override
    public void onStop()
    {
        support.onStopped();
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        // Support handles each touch, key or trackball interaction; in WakeLockSupport that goes
        // to IdleHelper.
        support.onUserInteracted();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus feeds the show-state machine that decides when activityObservable emits.
        support.onWindowFocus(hasFocus);
    }

    public void addCleanup(Disposable disposable) {
        // The same bag as addDisposable; both are cleared in release.
        support.addCleanup(disposable);
    }

    /** Tells the screen's own fragment of the activity's news; a screen with such a fragment overrides it. */
    public void notifyFragment() {
    }

    public final boolean removeGateTask(int id) {
        // False when no task with that id is in the gate.
        return support.removeGateTask(id);
    }

    public void setGlobalFlag(boolean isIgnoring){
        // Handed to Globals together with this activity; PremiumStateHelper is a static way to
        // reach it.
        support.setGlobalFlag(isIgnoring);
    }

    /** Sets a screen's premium flag (its screenshot protection) as the caller's purchase answer gives it. */
    public static final class PremiumStateHelper {
        private PremiumStateHelper() {
        }

        public static void updatePremiumState(BaseFragmentActivity activity, boolean flag) {
            activity.setGlobalFlag(flag);
        }
    }

    public void showToastMessage(String msg) {
        // Posted to the UI thread, so it may be called from any thread.
        support.showToastAsync(msg);
    }

    /** What a screen's controller is handed from its activity (CameraCtrl's activityCallback); no member is called. */
    public interface Callback {
    }

    /**
     * Lifecycle helper shared by activities.
     */
    public static class Support implements ActivityHost, StorageMonitor.StorageListener {
        public static final Set<DeviceInfo.DeviceModel> unsupportedDevices =
                ImmutableSet.of(new DeviceInfo.DeviceModel("LGE", "LG-H870DS"));
        /**
         * Returned by getThrottler; it throttles the back key, and its releaseAfterDelay is called
         * whenever a new busy dialog is built.
         */
        public final ViewThrottler2 backPressDebouncer = new ViewThrottler2();
        // Tasks queued while paused; they run on resume.
        public final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
        /**
         * Disposed as a whole in release.
         */
        public final DisposableBag disposables = new DisposableBag();
        /**
         * The back-key gate; ids come from enqueue.
         */
        public final TaskQueue actionGate = new TaskQueue();
        public final Activity activity;
        /**
         * Non-null exactly while at least one busy session holds the dialog;
         * isBusyIndicatorShowing tests this, not whether the dialog is visible.
         */
        public BusyIndicatorDialog busyIndicator;
        /**
         * Open busy sessions: each showBusyIndicatorInternal past the activity check adds one,
         * each dismissBusyIndicator takes one, and the dialog goes away at zero.
         */
        public int busyCount;
        /**
         * True between onPaused and onResumed; runWhenShown reads it.
         */
        public boolean paused;
        @Deprecated
        public Runnable finishTask;
        /**
         * Set from the test config or when the native-library check fails; onCreateSupport then
         * shows the reinstall prompt.
         */
        public boolean iapUnsupported;
        /**
         * When true, each new busy dialog window gets lock-screen flags.
         */
        public boolean useWindowHelper;
        /**
         * True from onSaveInstanceState until the next onResumed.
         */
        public boolean stateSaved;

        /**
         * Create a new instance.
         *
         * @param activity the instance of the owner.
         */
        public Support(@NonNull Activity activity) {
            // The test config can force the flag; the native check below can only set it, never
            // clear it.
            iapUnsupported = TestConfigHelper.getInstance().isForceShowEngineLoadFailDialog();
            this.activity = Preconditions2.checkNotNull(activity);
            try {
                // Link errors from native code are caught so construction still succeeds; the
                // failure is reported later in onCreateSupport.
                Globals.checkNativeLibraries();
            }catch (UnsatisfiedLinkError | NoClassDefFoundError e){
                iapUnsupported = true;
            }
        }

        public void onCreateSupport(Bundle savedInstanceState) {
            if (iapUnsupported) {
                SplashActivity.showReinstallPrompt(activity);
            }
            // Globals keeps the activity until release removes it. The IAP init below is deferred
            // to subscription, runs on a background scheduler and sits in the disposables so
            // release cancels it; completion only marks a trace section and errors are logged.
            Globals.addActivity(activity);
            // Initialize in-app billing
            addDisposable(Completable.defer(Support::initIapUtils)
                    .subscribeOn(BackgroundSchedulers.background())
                    .subscribe(Support::traceIapInit, Support::logIapInitError));

            // Setup task to finish the current activity
            Runnable finishTask = createFinishTask();
            // The task, also kept in the finishTask field, is registered with Globals; release
            // removes the same instance.
            if (finishTask != null) {
                Globals.addFinishTask(finishTask);
            }

            // The launching intent goes to FlurryBaseEvent.captureCrossIntent before any redirect
            // can finish this screen.
            FlurryBaseEvent.captureCrossIntent(this.activity.getIntent());
            // Last, since it may start another activity and finish this one.
            redirectToLeaveMode();
        }

        public void release() {
            // Undoes onCreateSupport's registrations: the activity, then the finish task.
            Globals.removeActivity(this.activity);
            Runnable task = finishTask;
            if (task != null) {
                Globals.removeFinishTask(task);
                finishTask = null;
            }
            // Completes activityObservable so its subscribers end with the screen; later show
            // states emit nothing.
            activitySubject.onComplete();

            Log.verbose("BaseFragmentActivity", "disposables size:" + disposables.size());
            // Disposes the IAP init, retry-show subscriptions and anything screens added.
            disposables.clear();

            // Sessions still open are abandoned: the count is zeroed and the dialog dismissed at
            // once, and a later close on one of them returns early because no dialog is held.
            if (isBusyIndicatorShowing()) {
                busyCount = 0;
                try {
                    busyIndicator.dismiss();
                } catch (Throwable e) {
                    Log.errorWithThrowable("BaseFragmentActivity", "onDestroy", e);
                }
                busyIndicator = null;
            }
        }

        @Override
        public Observable<Activity> activityObservable() {
            return activityObservable;
        }

        public void onPaused() {
            // Storage ejects are only wanted while in front; onResumed sets the listener again.
            StorageMonitor.getInstance().clearListener(this);
            setPaused(true);
            // Cancels a resume emission that onResumed posted and has not run yet, so a screen
            // that pauses at once does not emit.
            PfCommon.removeFromMainThread(resumeRunnable);
            // Pausing drops RESUME, so the next emission needs both a resume and focus again.
            showStates.remove(OnShowState.RESUME);
        }

        public void onResumed() {
            stateSaved = false;
            // Registers again and listens for ejects through onEject while resumed.
            StorageMonitor.getInstance().register();
            StorageMonitor.getInstance().setListener(this);
            // Unpaused before the queue drains, so tasks that call runWhenShown again run at once
            // instead of being queued again.
            setPaused(false);

            // Run the tasks queued while paused.
            QueueDrainer.drain(pendingRunnables);
            // An empty string means the media store is available; any other text goes to a dialog
            // that ends the process.
            final String storageError = getStorageError();
            if (!storageError.isEmpty()) {
                showFatalErrorDialog(storageError);
            }

            // BaseActivity subclasses are left out of SessionTracker.notifyResume.
            if (!(activity instanceof BaseActivity)) {
                SessionTracker.notifyResume();
            }
            // When focus was gained first, the set is now RESUME plus WINDOW_FOCUS_GAIN, so it is
            // cleared and the emission is posted to the main thread rather than sent inline;
            // onPaused can still cancel it. When resume comes first, onWindowFocus sends it
            // instead.
            showStates.add(OnShowState.RESUME);
            if (showStates.contains(OnShowState.WINDOW_FOCUS_GAIN)) {
                showStates.clear();
                PfCommon.postToMainThread(resumeRunnable);
            }
        }

        public void saveState(Bundle outState) {
            // The key is a fixed string; whatever restores the id must read the same key.
            outState.putLong("StatusManager:image.id", StatusManager.getSharedInstance().getImageId());
            stateSaved = true;
        }

        @Override
        @UiThread
        public boolean runWhenShown(Runnable runnable) {
            // Only the paused flag is checked; a resumed screen without window focus still runs
            // the task at once.
            if (isPaused()) {
                pendingRunnables.add(runnable);
                return false;
            } else {
                runnable.run();
                return true;
            }
        }

        public void onStarted() {
            CLFlurryAgentHelper.startSession(activity);
        }

        public void onStopped() {
            CLFlurryAgentHelper.endSession(activity);
        }

        /**
         * Nothing is done here; a Support subclass can react.
         */
        public void onConfigChanged(Configuration newConfig) {
        }

        public void onUserInteracted() {
        }


        /**
         * Emits inline when focus arrives after resume; both flags are then cleared, so losing and
         * regaining focus without a pause emits again only after another onResumed.
         */
        public void onWindowFocus(boolean hasFocus) {
            if (hasFocus) {
                showStates.add(OnShowState.WINDOW_FOCUS_GAIN);

                if (showStates.contains(OnShowState.RESUME)) {
                    showStates.clear();
                    activitySubject.onNext(activity);
                }
            } else {
                showStates.remove(OnShowState.WINDOW_FOCUS_GAIN);
            }
        }

        /**
         * @return true to absorb the back press event.
         */
        public final boolean tryBlockBack() {
            // An empty gate lets the back key proceed normally.
            if (actionGate.isEmpty()) {
                return false;
            }
            // Runs a gate task through runLast and absorbs the key; whether that task leaves the
            // gate is up to TaskQueue.
            actionGate.runLast();
            return true;
        }

        public void addCleanup(Disposable disposable) {
            disposables.add(disposable);
        }

        public final boolean removeGateTask(int id) {
            return actionGate.removeById(id);
        }

        public void setGlobalFlag(boolean isIgnoring)
        {
            Globals.setGlobalFlag(isIgnoring, activity);
        }

        public static boolean isSpecialMode() {
            return AppSettings.isSpecialMode();
        }

        /**
         * Called on each activityObservable emission after a failed show: the held dialog is shown
         * again if a session still needs it and it is not visible.
         */
        public final void showDialogIfNeeded(Activity activity) {
            if (isBusyIndicatorShowing() && !busyIndicator.isShowing()) {
                busyIndicator.show();
            }
        }

        public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
        {
            Log.debug("ActivityLifecycle", "Support.onActivityResult " + this);

            // Only FacebookShareHelper can claim a result here; false lets the activity pass it
            // on.
            return FacebookShareHelper.handleActivityResult(requestCode, resultCode, data);
        }

        /**
         * Show a modal dialog indicate current app is busy.
         */
        @Override
        public BusySession showBusyIndicator() {
            // 1500 ms show delay, no label and no minimum visible time.
            return showBusyIndicatorFor(1500L, 0);
        }

        @Override
        public BusySession showBusyIndicatorFor(long showDelayMills, @StringRes int labelResId) {
            // The minimum visible time is always zero on this path.
            return showBusyIndicatorInternal(showDelayMills, labelResId, 0L);
        }

        public final void setPaused(boolean isPaused) {
            paused = isPaused;
        }

        @Deprecated
        public boolean isPaused() {
            return paused;
        }

        public boolean isDeviceFlagged() {
            return Globals.isLastActivity(activity);
        }

        public final boolean isBusyIndicatorShowing() {
            // Held, not visible: a dialog waiting out its show delay, or one whose show failed,
            // still counts.
            return busyIndicator != null;
        }

        public void setupContentViewRes(@LayoutRes int layoutResID) {
            // Adds the debug GC button when enabled and sets the status bar color; each
            // setContentView call repeats both, so a screen that sets its content twice gets two
            // buttons.
            addDebugOverlay();
            StatusBarUtils.applyStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void setupContentView(View view) {
            addDebugOverlay();
            StatusBarUtils.applyStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        public void setupContentViewParams(View view, ViewGroup.LayoutParams params) {
            addDebugOverlay();
            StatusBarUtils.applyStatusBarColor(activity.getWindow(), R.color.pfcommon_status_bar);
        }

        /**
         * Add the task to gate.
         *
         * @param runnable the task to add.
         * @return the ID to remove the task from the gate.
         */
        public final int addGateTask(Runnable runnable) {
            // The id identifies the task for removeById.
            return actionGate.enqueue(runnable);
        }

        public final void retryShowBusyIndicator() {
            // The subscription lives until release; each later show emission tries the dialog
            // again.
            addDisposable(activityObservable().subscribe(this::showDialogIfNeeded, Functions.emptyConsumer()));
        }

        @Override
        public void onEject(Uri uri) {
            // A null uri or path leaves nothing to compare, so the eject is ignored.
            if (uri == null) {
                return;
            }

            final String path = uri.getPath();
            if (path == null) {
                return;
            }

            final File externalDir = Environment.getExternalStorageDirectory();
            // Only primary external storage counts: a matching path, compared case-insensitively,
            // or no such directory at all is fatal, and other volumes are ignored.
            if (externalDir == null || path.equalsIgnoreCase(externalDir.getAbsolutePath()))
            {
                Log.warn("BaseFragmentActivity", "ExternalStorage: " + path + " unavailable!");
                showFatalErrorDialog(activity.getString(R.string.common_error_no_external_storage));
            }
        }

        public final void showFatalErrorDialog(final String message) {
            // Posted to the UI thread, so callers such as onEject need not be on it.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        new AlertDialog.ThemedBuilder(activity)
                                .setNoTitleStyle()
                                .setMessage(message)
                                .setPositiveButton(R.string.dialog_Ok, (dlgInterface, which) -> {
                                    killApp();
                                })
                                .show();
                    } catch (Throwable e) {
                        // If the dialog cannot be shown, the process is ended anyway without
                        // asking.
                        Log.errorWithThrowable("BaseFragmentActivity", "showDlgAndKillProcessDueToFatalError", e);
                        killApp();
                    }
                }

                private void killApp() {
                    // Finishes all screens, logs "fatal:" plus the message to UMA, then kills its
                    // own process.
                    Globals.finishAllActivity();
                    activity.finish();
                    UMA.logEvent("fatal:" + message);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

        public final String getStorageError() {
            final String errorMsg;
            // An unavailable media store is the only error reported.
            if (!Exporter.isMediaStoreAvailable()) {
                errorMsg = activity.getString(R.string.common_error_no_external_storage);
            } else {
                errorMsg = "";
            }
            return errorMsg;
        }

        @Deprecated
        public void dismissBusyIndicator() {
            traceBusyIndicator("hideBusyIndicator");

            // With no dialog held, extra calls are ignored, so the count cannot go below zero
            // here.
            if (!isBusyIndicatorShowing()) {
                return;
            }

            // Two sessions open give a count of 2: the first close leaves 1 and the dialog stays,
            // the second reaches 0 and dismisses it.
            --busyCount;

            if (busyCount > 0) {
                return;
            }

            try {
                // Dismiss failures are logged, and the reference is still cleared so the next show
                // builds a new dialog.
                busyIndicator.dismiss();
            } catch (Throwable e) {
                Log.errorWithThrowable("BaseFragmentActivity", "hideBusyIndicator", e);
            }
            busyIndicator = null;
        }

        public static void showToastNow(CharSequence message) {
            ToastUtils.showToastMessage(message);
        }

        public void showToastAsync(final CharSequence message) {
            // Runs on the UI thread whatever thread calls it.
            activity.runOnUiThread(() -> showToastNow(message));
        }

        public static void forceGarbageCollection(View button) {
            // Debug aid: asks the VM for a collection and pending finalizers; the clicked view is
            // not used.
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
        }

        public void addDebugOverlay() {
            // The button goes on the decor view, above the content.
            inflateGcButton((ViewGroup) activity.getWindow().getDecorView());
        }

        public final void inflateGcButton(ViewGroup decorView) {
            // The test config gates it; nothing is inflated otherwise.
            if (TestConfigHelper.getInstance().isEnableGcButton()) {
                // Inflated with the decor as parent for layout params, but attached only by
                // addView.
                TextView gcButton = (TextView) LayoutInflater.from(activity).inflate(R.layout.unit_gc_button, decorView, false);
                gcButton.setOnClickListener(Support::forceGarbageCollection);
                decorView.addView(gcButton);
            }
        }

        public final void redirectToLeaveMode() {
            // In special mode, every screen except the library picker and edit view is replaced by
            // SplashActivityForLeave, which gets the original intent under
            // LEAVE_SPECIAL_MODE_BACK_INTENT and a true LEAVE_SPECIAL_MODE extra, and this
            // activity finishes at once.
            if (AppSettings.isSpecialMode()) {
                Activity current = activity;
                if (!(current instanceof LibraryPickerActivity) && !(current instanceof EditViewActivity)) {
                    Intent intent = new Intent(activity.getApplicationContext(), SplashActivityForLeave.class)
                            .putExtra("LEAVE_SPECIAL_MODE_BACK_INTENT", activity.getIntent())
                            .putExtra("LEAVE_SPECIAL_MODE", true);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }

        @Deprecated
        public final Runnable createFinishTask() {
            // Stored in the field as well as returned, so release can unregister the same
            // instance.
            return finishTask = () -> {
                finishIfNotFinishing();
            };
        }

        public final void finishIfNotFinishing() {
            // The guard keeps a second finish call off a screen that is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        public static CompletableSource initIapUtils()
        {
            // Starts IAPUtils initialization with false; onCreateSupport subscribes to it on a
            // background scheduler.
            return IAPUtils.initializeAsync(false);
        }

        public BusySession showBusyIndicatorInternal(long showDelayMills, @StringRes int labelResId, long minVisibilityMillis) {
            traceBusyIndicator("showBusyIndicator");

            // An activity failing the ConditionalGuards check gets EMPTY_PANEL, and the count is
            // not raised.
            if (!ConditionalGuards.activityCondition(activity).isValid()) {
                return PanelView.EMPTY_PANEL;
            }

            // Only the first open session builds the dialog; later ones share it and only raise
            // the count.
            if (!isBusyIndicatorShowing()) {
                getThrottler().releaseAfterDelay();
                busyIndicator = new BusyIndicatorDialog.Builder(activity)
                        .setShowDelayMillis(showDelayMills)
                        .setMinVisibleMillis(minVisibilityMillis)
                        .build();

                // Copies the activity window's FLAG_SECURE onto the dialog window, so a screen
                // hidden from screenshots stays hidden while busy and an unprotected screen gets
                // an unprotected dialog.
                if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                    busyIndicator.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    busyIndicator.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                try {
                    if (useWindowHelper) {
                        // Lock-screen flags only for screens that set useWindowHelper.
                        WindowHelper.setLockScreenFlags(busyIndicator.getWindow());
                    }
                    // A BadTokenException means the window token cannot be used yet; the dialog is
                    // kept and shown again when activityObservable next emits. Other failures are
                    // logged, and the session still counts.
                    busyIndicator.show();
                } catch (WindowManager.BadTokenException e) {
                    // Show again once the activity is shown.
                    retryShowBusyIndicator();
                } catch (Throwable e) {
                    Log.wtfWithThrowable("BaseFragmentActivity", "showBusyIndicator error.", e);
                }
            }

            // Counted even when the show failed, so the session must still be closed.
            ++busyCount;
            // Each call returns a new session object, so each one releases its own share when
            // closed.
            return new BusyIndicatorImpl();
        }

        public class BusyIndicatorImpl implements PanelView, ActivityUnit
        {
            /**
             * Set by the first close; calls guarded by it are ignored afterwards, so one session
             * cannot release the count twice.
             */
            public boolean closed;

            /** The session is busy while open: false closes it, true leaves it as it is. */
            @Override
            public void setBusy(boolean busy) {
                // setBusy(true) does nothing; a closed session cannot be reopened.
                if (!busy) {
                    close();
                }
            }

            @Override
            public void setTouchableViews(Iterable<View> views) {
                setViews(views);
            }

            /** A cancelable busy view tells the screen when back cancels it (BaseFragmentActivity.onCancel). */
            @Override
            public void setCancelable(boolean cancelable) {
                setInteractive(cancelable);
                // The cancel listener is set only while the session is open, with a true flag, on
                // a BaseFragmentActivity; passing false later leaves an earlier listener in place.
                if (!closed && cancelable && activity instanceof BaseFragmentActivity) {
                    busyIndicator.setOnCancelListener(dialog -> ((BaseFragmentActivity) activity).onCancel());
                }
            }

            /** The listener's answer decides whether the back key is consumed. */
            @Override
            public void setOnBackPressedListener(w.dialogs.OnBackPressedListener listener) {
                if (listener != null) {
                    // The listener's onBackPressed becomes the dialog's back handler through
                    // setObserver.
                    setObserver(listener::onBackPressed);
                }
            }

            @Override
            public void setWindowCallback(@NonNull Window.Callback callback) {
                // Acts on whatever dialog Support holds now, which after this session closes may
                // belong to other sessions or be gone; the closed flag is not checked here.
                if (busyIndicator != null) {
                    busyIndicator.setTouchEventTarget(callback);
                }
            }

            @Override
            public void setLayoutResource(@LayoutRes int layoutResId) {
                if (!closed) {
                    // Calls guarded by closed change the shared dialog, so they affect every
                    // session open on it.
                    busyIndicator.setContentLayout(layoutResId);
                }
            }

            @Override
            public void setInteractive(boolean interactive) {
                if (!closed) {
                    busyIndicator.setCancelable(interactive);
                }
            }

            @Override
            public void close() {
                if (!closed) {
                    // Releases this session's share of the count before marking it closed.
                    dismissBusyIndicator();
                    closed = true;
                }
            }

            @Override
            public void setCustomView(View view) {
                if (!closed) {
                    busyIndicator.setCustomView(view);
                }
            }

            @Override
            public void setObserver(Readiness readiness) {
                // Like setWindowCallback, this acts on the dialog Support holds now, without a
                // closed check.
                if (busyIndicator != null) {
                    busyIndicator.setBackPressHandler(readiness);
                }
            }

            @Override
            public void setViews(Iterable<View> views) {
                if (!closed) {
                    busyIndicator.setBarrierViews(views);
                }
            }

            @Override
            public void setAnchorView(View anchor) {
                // The dialog's window is placed just below the anchor view on screen.
                if (!closed && anchor != null) {
                    // An anchor at screen position (40, 200) with height 60 puts the dialog's
                    // top-left at x 40, y 260; TOP|START gravity makes the offsets count from the
                    // screen's top-left.
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    WindowManager.LayoutParams params = busyIndicator.getWindow().getAttributes();
                    params.gravity = Gravity.TOP | Gravity.START;
                    params.x = location[0];
                    params.y = location[1] + anchor.getHeight();
                    busyIndicator.getWindow().setAttributes(params);
                }
            }

            @Override
            public void setDismissOnTouchOutside(boolean dismiss) {
                if (!closed) {
                    // Maps to the dialog's cancel-on-touch-outside setting.
                    busyIndicator.setCanceledOnTouchOutside(dismiss);
                }
            }

            @Override
            public void setOnBackPressedListener(Runnable listener) {
                // The back key runs the listener and is consumed, so the dialog itself stays.
                if (busyIndicator != null && listener != null) {
                    // Returning true tells the handler the key was taken.
                    busyIndicator.setBackPressHandler(() -> {
                        listener.run();
                        return true;
                    });
                }
            }
        }

        @Override
        public void addDisposable(Disposable disposable) {
            // Disposed in release.
            disposables.add(disposable);
        }

        @Override
        public ViewThrottler2 getThrottler() {
            // One throttler per screen.
            return backPressDebouncer;
        }

        /** The screen's own busy unit (see {@link ScreenUnit}). */
        public final ActivityUnit unit = new ScreenUnit();

        public ActivityUnit getUnit() {
            return unit;
        }

        /** A dialog of the screen was dismissed: the screen's busy state ends with it. */
        public void onDismiss() {
            // Closes the unit's session if one is open; nothing happens otherwise.
            unit.setBusy(false);
        }

        /**
         * The screen's busy unit: setBusy(true) opens a busy session (showBusyIndicator) unless one
         * is open, setBusy(false) and close() close it; the other settings go to the open session.
         */
        public class ScreenUnit implements ActivityUnit {
            /**
             * At most one session per unit; null while not busy.
             */
            private BusySession session;

            @Override
            public void setBusy(boolean busy) {
                // Repeated setBusy(true) keeps the same session, so the unit adds only one to the
                // busy count.
                if (busy && session == null) {
                    session = showBusyIndicator();
                } else if (!busy && session != null) {
                    session.close();
                    session = null;
                }
            }

            @Override
            public void setTouchableViews(Iterable<View> views) {
                // Settings made while no session is open are dropped and not replayed when one
                // opens later.
                if (session instanceof ActivityUnit) {
                    ((ActivityUnit) session).setTouchableViews(views);
                }
            }

            @Override
            public void setCancelable(boolean cancelable) {
                if (session instanceof ActivityUnit) {
                    ((ActivityUnit) session).setCancelable(cancelable);
                }
            }

            @Override
            public void setOnBackPressedListener(w.dialogs.OnBackPressedListener listener) {
                if (session instanceof ActivityUnit) {
                    ((ActivityUnit) session).setOnBackPressedListener(listener);
                }
            }

            @Override
            public void close() {
                // The same as setBusy(false).
                setBusy(false);
            }
        }

        private static void traceIapInit() {
            // A successful IAP init only marks a trace section.
            TraceSection.mark("iapUtilsInitialize");
        }

        public static void logIapInitError(Throwable error) {
            Log.errorWithThrowable("BaseFragmentActivity", "iapUtilsInitialize", error);
        }

        public final void traceBusyIndicator(String method)
        {
        }

        /**
         * Emits the activity each time it becomes resumed and focused; completed in release.
         */
        public final PublishSubject<Activity> activitySubject = PublishSubject.create();

        /**
         * hide() lets callers subscribe without pushing values; as a PublishSubject it gives late
         * subscribers no earlier emissions.
         */
        public final Observable<Activity> activityObservable = activitySubject.hide();

        /**
         * Posted from onResumed and removed in onPaused; both must use this same instance.
         */
        public final Runnable resumeRunnable = new Runnable() {
            @Override
            public void run() {
                activitySubject.onNext(activity);
            }
        };

        public enum OnShowState {
            RESUME, WINDOW_FOCUS_GAIN
        }

        /**
         * Which of resume and focus gain have been seen since the last emission; cleared once both
         * have.
         */
        public final Set<OnShowState> showStates = EnumSet.noneOf(OnShowState.class);
    }

    /**
     * To keep device wake.
     */
    public static class WakeLockSupport extends Support
    {
        public WakeLockSupport(@NonNull Activity activity)
        {
            super(activity);
        }

        @Override
        public void onPaused()
        {
            super.onPaused();

            // After super, so the pause flag and listener removal happen first.
            IdleHelper.setActive(activity, false);
        }

        @Override
        public void onResumed()
        {
            super.onResumed();

            // Counts the resume itself as an interaction.
            IdleHelper.setActive(activity, true);
            onUserInteracted();
        }

        @Override
        public void onUserInteracted()
        {
            // Replaces the empty base version; Support's own onUserInteracted is not called.
            IdleHelper.onUserInteraction(activity);
        }
    }

    public static abstract class PurchaseHelper implements ActionFactory {

        public final Activity activity;
        /**
         * When false, the account-hold callback neither shows the dialog nor runs afterPurchase.
         */
        public boolean enabled = true;
        /**
         * A no-op by default; setAfterPurchase may set null, which runAfterPurchase skips.
         */
        public Runnable afterPurchase = Runnables.doNothing();
        /**
         * Set once the user left for the subscription page; checkPurchase then queries purchases
         * instead of checking account hold again.
         */
        public boolean pendingPurchase;
        public Runnable checkPurchaseRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs after the store page opens from the account-hold dialog.
                pendingPurchase = true;
            }
        };
        public AccountHoldUtils.AccountHoldCallback billingListener = new AccountHoldUtils.AccountHoldCallback() {
            @Override
            public void onAccountHoldChecked() {
                // The dialog shows only when the pref flag asks for it; afterPurchase has its own
                // check, so it runs whether or not the dialog appeared.
                if (IAPPrefHelper.isAccountHoldDialogDisplayed() && isEnabled()) {
                    showAccountHold(activity, checkPurchaseRunnable, false);
                }
                if (isEnabled()) {
                    runAfterPurchase();
                }
            }
        };
        public PurchaseHelper(Activity activity) {
            this.activity = activity;
        }

        public static void showPaymentSuccess(final Activity activity, boolean showForLeaveMode) {
            // Shown only with an active subscription unless the caller forces it.
            if (IAPPrefHelper.hasPurchaseSubscribed() || showForLeaveMode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.ThemedBuilder(activity)
                                .setTitle(R.string.payment_success_title)
                                .setTitleColor(0xffff0000)
                                .setPositiveButton(R.string.dialog_Ok, null)
                                .setMessage(R.string.payment_success_description)
                                .show();
                    }
                });
            }
        }

        /**
         * Shows the account hold dialog unless a subscription is active, or always when forced.
         */
        public static void showAccountHold(final Activity activity, final Runnable onCompletedCallback, boolean showForLeaveMode) {
            // Clearing the flag and stamping the time before the dialog shows keeps the callback
            // from showing it again until the flag is set again.
            if (!IAPPrefHelper.hasPurchaseSubscribed() || showForLeaveMode) {
                IAPPrefHelper.setDisplayAccountHoldDialog(false);
                IAPPrefHelper.setAccountHoldLastRequestTime(System.currentTimeMillis());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.ThemedBuilder(activity)
                                .setTitle(R.string.account_hold_dialog_title)
                                .setTitleColor(0xffff0000)
                                .setNegativeButton(R.string.dialog_Later, null)
                                .setPositiveButton(R.string.update_payment_details, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Open the store's subscription page.
                                        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
                                        // The store page gets package and sku parameters only when
                                        // a record with a non-empty purchase id exists; otherwise
                                        // the plain page opens.
                                        try {
                                            Uri.Builder uriBuilder = uri.buildUpon();
                                            PurchaseRecord purchaseRecord = IAPPrefHelper.getAccountHoldInfo();
                                            if (purchaseRecord != null) {
                                                String purchaseId = purchaseRecord.getPurchaseId();
                                                if (!StringUtils.isEmpty(purchaseId)) {
                                                    uriBuilder.appendQueryParameter("package", PackageUtils.getOwnPackageName())
                                                            .appendQueryParameter("sku", purchaseId);
                                                }
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
                                            // If startActivity throws, for example when no app can
                                            // view the link, the error is logged and the callback
                                            // does not run, so pendingPurchase keeps its value.
                                            activity.startActivity(intent);
                                            if (onCompletedCallback != null) {
                                                onCompletedCallback.run();
                                            }
                                        } catch (Exception e) {
                                            Log.errorWithThrowable("BaseFragmentActivity", "update payment detail error.", e);
                                        }
                                    }
                                })
                                .setMessage(R.string.account_hold_dialog_description)
                                .show();
                    }
                });
            }
        }

        public void checkPurchase(final InventoryListener mListener) {
            if (pendingPurchase) {
                // After the user visited the store, purchases are refreshed instead.
                queryPurchases(mListener);
            } else {
                checkAccountHold();
            }
        }

        public void checkAccountHold() {
            // If the check already marked the dialog as due, it shows now; otherwise the callback
            // waits for AccountHoldUtils and is removed on pause.
            if (IAPPrefHelper.isAccountHoldDialogDisplayed()) {
                showAccountHold(activity, checkPurchaseRunnable, false);
            } else {
                // Wait for the account hold check to finish.
                AccountHoldUtils.INSTANCE.addCallback(billingListener);
            }
        }

        public void queryPurchases(InventoryListener mListener1) {
            final ArrayList<String> skuList = new ArrayList<>();
            PurchaseRecord checkPurchaseSku = IAPPrefHelper.getAccountHoldInfo();
            // Without an account-hold record nothing is queried and the listener is never called.
            if (checkPurchaseSku != null) {
                skuList.add(checkPurchaseSku.getPurchaseId());

                final IAPUtils iapUtils = new IAPUtils();
                // Opened with a 500 ms show delay; both billing callbacks close it.
                final BusySession busySession = createWithTitle(500L, 0);

                iapUtils.refreshPurchaseListAndNotify(false, skuList, true,
                    new InventoryListener() {

                        @Override
                        public void onInventory(final Inventory inventory) {
                            // Billing is disposed first in both callbacks; the "launch" subscriber
                            // event is sent only on success.
                            iapUtils.disposeBilling();
                            new SessionSubscriberEvent.Builder("launch").send();
                            Log.debug("BaseFragmentActivity", "checkPurchase onCompleted");
                            closeBusySession();
                            if (mListener1 != null) {
                                mListener1.onInventory(inventory);
                            }
                        }

                        @Override
                        public void onFailure(final int errorCode) {
                            iapUtils.disposeBilling();

                            Log.debug("BaseFragmentActivity", "checkPurchase onError :" + errorCode);
                            closeBusySession();
                            if (mListener1 != null) {
                                mListener1.onFailure(errorCode);
                            }
                        }

                        public final void closeBusySession() {
                            // Closed on the main thread, since the billing callback may arrive on
                            // another thread.
                            PfCommon.runOnMainThread(busySession::close);
                        }
                    }
                );
            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void unregisterBilling() {
            AccountHoldUtils.INSTANCE.removeCallback(billingListener);
        }

        public void runAfterPurchase() {
            // A null afterPurchase set through setAfterPurchase is skipped.
            Runnable task = afterPurchase;
            if (task != null) {
                task.run();
            }
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setAfterPurchase(Runnable afterPurchase) {
            this.afterPurchase = afterPurchase;
        }

        /**
         * The inventory arrived: the purchase state's listeners are told (IAPWebStoreHelper). What the
         * caller's flag asks is told nowhere; it is not read.
         */
        public static void updatePurchaseState(Activity activity, boolean flag) {
            com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper.notifyPurchaseUpdated();
        }
    }
}
