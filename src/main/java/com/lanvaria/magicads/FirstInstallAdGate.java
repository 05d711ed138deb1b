/*
 * Holds the launcher's first-install flow behind an app-open ad. start creates one gate, stores it
 * in the static current field, asks LocalAds to load, and then polls on the main-thread handler,
 * with the gate itself as the Runnable. On each tick, run checks whether the host is resumed,
 * whether another ad or a form is active, and whether an ad has loaded within five seconds; a
 * loading dialog shows while it waits. When the ad closes or the wait gives up, beginOnboarding
 * marks the preference done, may request the notification permission, and hands off to the terms
 * screen. finishGate stops polling and releases the gate; a pending permission result must come
 * back through onNotificationResult.
 */
package com.lanvaria.magicads;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.permissions.PermissionRequest;

import com.torletro.youcammakeup.activity.LauncherActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.lang.ref.WeakReference;

/**
 * On the first launch, waits briefly for an app-open ad, shows it, and then
 * continues with the notification permission request and the terms screen.
 */
public final class FirstInstallAdGate extends FullScreenContentCallback
        implements Runnable {

    /**
     * SharedPreferences file and key; a true value means onboarding already ran, so later launches
     * skip the ad wait.
     */
    private static final String PREF = "magic_first_install_ad_gate";
    private static final String KEY_DONE = "done";
    /**
     * The wait budget counts from the first tick that arms the deadline. Interruptions reset
     * deadline to 0, so the full budget starts again afterwards.
     */
    private static final int MAX_WAIT_MS = 5000;
    /**
     * Maximum age of a loaded app-open ad: four hours in milliseconds (4*60*60*1000 = 14,400,000).
     * Older ads are dropped in showFirstAd.
     */
    private static final long DISPLAY_MAX_MS = 4L * 60L * 60L * 1000L;
    private static final String TAG = "MagicLocalAds";
    /**
     * At most one gate is active. start finishes a previous gate before replacing it, and
     * finishGate clears this field only if it still points to itself.
     */
    private static FirstInstallAdGate current = null;

    /**
     * Weak, so the gate does not keep the activity alive through posted callbacks; finishGate
     * clears it.
     */
    private final WeakReference<LauncherActivity> host;
    private final Handler handler;
    private final LocalAds manager;
    private Dialog dialog;
    /**
     * Elapsed-realtime moment when the wait for the ad gives up; 0 means not yet armed.
     */
    private long deadline;
    /**
     * Set while the ad is on screen; run returns without rescheduling until finishAd clears it.
     */
    private boolean waitingAdClose;
    /**
     * Set while the system permission prompt is pending; onNotificationResult clears it and
     * completes the gate.
     */
    private boolean waitingPermission;
    /**
     * Set by finishAd so that the next tick starts onboarding once the host is resumed.
     */
    private boolean continueAfterAd;
    /**
     * Terminal: once true, scheduling stops and static lookups ignore this gate.
     */
    private boolean finished;

    private FirstInstallAdGate(LauncherActivity activity) {
        host = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
        // install runs before the static instance is read. manager may still be null, and run then
        // goes straight to onboarding.
        LocalAds.install(activity);
        manager = LocalAds.instance;
    }

    private static boolean isDone(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getBoolean(KEY_DONE, false);
    }

    /**
     * Returns true while a gate owns this activity and the terms screen must wait. On a fresh
     * install it starts a gate and reports whether one took hold, for example false when the
     * activity is not alive.
     */
    public static boolean shouldDeferTerms(LauncherActivity activity) {
        if (isManaging(activity)) {
            return true;
        }
        if (isDone(activity)) {
            return false;
        }
        start(activity);
        return isManaging(activity);
    }

    public static boolean isManaging(Activity activity) {
        FirstInstallAdGate active = current;
        return active != null && !active.finished && active.isHost(activity);
    }

    /**
     * The activity calls this when the permission prompt returns. It only acts if this gate raised
     * the prompt; it then shows the terms screen and ends the gate.
     */
    public static void onNotificationResult(LauncherActivity activity) {
        FirstInstallAdGate active = current;
        if (active != null && active.isHost(activity) && active.waitingPermission) {
            active.waitingPermission = false;
            activity.showFirstInstallTermsAfterAd();
            active.finishGate();
        }
    }

    private static void markDone(Context context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_DONE, true)
                .apply();
    }

    public static void start(LauncherActivity activity) {
        if (!LocalAds.alive(activity)) {
            return;
        }
        FirstInstallAdGate active = current;
        if (active != null) {
            // A live gate for the same activity is left alone, so repeated calls do not restart
            // the wait.
            if (active.isHost(activity) && !active.finished) {
                return;
            }
            // A gate bound to another activity, or an already finished one, is ended so its
            // callbacks stop.
            active.finishGate();
        }
        // After the first install the ad step is skipped and only the permission request runs.
        if (isDone(activity)) {
            activity.requestPostNotificationsPermissionForTest();
            return;
        }
        FirstInstallAdGate gate = new FirstInstallAdGate(activity);
        current = gate;
        if (gate.manager != null) {
            // Stops LocalAds from showing its own app-open ad while the gate decides when to show
            // one.
            gate.manager.suppressOpen = true;
            gate.manager.request(activity);
        }
        // The first tick runs later on the main looper, not inside this call.
        gate.handler.post(gate);
    }

    @Override
    public void run() {
        // Stale posts from a replaced or finished gate end here.
        if (finished || current != this) {
            return;
        }
        LauncherActivity activity = host.get();
        if (!LocalAds.alive(activity)) {
            finishGate();
            return;
        }
        LocalAds local = manager;
        if (local == null) {
            beginOnboarding(activity);
            return;
        }
        // Pause while the host activity is not in the foreground.
        if (local.resumed.get() != activity) {
            // While the host is in the background, the dialog is hidden and polling slows to 500
            // ms. The deadline is reset only when no ad is showing, so the five-second wait
            // restarts on return.
            closeDialog();
            if (!waitingAdClose) {
                deadline = 0L;
            }
            scheduleIdle();
            return;
        }
        // continueAfterAd is handled only after the resume check above, so onboarding never starts
        // while the host is in the background.
        if (continueAfterAd) {
            continueAfterAd = false;
            beginOnboarding(activity);
            return;
        }
        // These ticks do not reschedule; finishAd or onNotificationResult moves the flow on.
        if (waitingAdClose) {
            return;
        }
        if (waitingPermission) {
            return;
        }
        // Another full-screen ad is showing or queued, so the gate keeps polling every 100 ms
        // without using up the wait budget.
        if (local.showing || local.pending != null) {
            closeDialog();
            deadline = 0L;
            schedule();
            return;
        }
        // request runs on every tick. While formPending or formShowing is set, the gate waits with
        // no deadline.
        local.request(activity);
        if (local.formPending || local.formShowing) {
            closeDialog();
            deadline = 0L;
            schedule();
            return;
        }
        // Until LocalAds reports updated, the dialog shows and the gate gives up after
        // MAX_WAIT_MS. For example, armed at t=1000 ms, the deadline is 6000 ms, and the first
        // tick at or after 6000 begins onboarding.
        if (!local.updated) {
            showDialog(activity);
            if (deadline == 0L) {
                deadline = SystemClock.elapsedRealtime() + MAX_WAIT_MS;
            }
            if (SystemClock.elapsedRealtime() >= deadline) {
                beginOnboarding(activity);
            } else {
                schedule();
            }
            return;
        }
        // If ads are not allowed, onboarding starts without any wait.
        if (!local.allowed()) {
            beginOnboarding(activity);
            return;
        }
        local.startAds();
        showDialog(activity);
        if (deadline == 0L) {
            deadline = SystemClock.elapsedRealtime() + MAX_WAIT_MS;
        }
        if (local.open != null) {
            showFirstAd(activity);
            return;
        }
        // Gives up early when no app-open load is in progress; otherwise it keeps polling until
        // the deadline.
        if (!local.loadingOpen || SystemClock.elapsedRealtime() >= deadline) {
            beginOnboarding(activity);
        } else {
            schedule();
        }
    }

    private void showFirstAd(LauncherActivity activity) {
        LocalAds local = manager;
        if (local == null || local.open == null) {
            beginOnboarding(activity);
            return;
        }
        AppOpenAd ad = local.open;
        // A cached app-open ad that is too old is dropped and reloaded.
        if (SystemClock.elapsedRealtime() - local.openTime >= DISPLAY_MAX_MS) {
            local.open = null;
            // The stale ad is replaced by a preload and polling continues; the deadline armed in
            // run still applies.
            local.preload();
            schedule();
            return;
        }
        // Takes the ad out of LocalAds before showing, so it cannot be shown twice. It also sets
        // showing, which makes later ticks and the banner slot hold back.
        local.open = null;
        local.showing = true;
        local.suppressOpen = true;
        local.cold = false;
        ad.setFullScreenContentCallback(this);
        closeDialog();
        deadline = 0L;
        waitingAdClose = true;
        // If show throws, the failure is treated like a dismissal, so onboarding still proceeds.
        try {
            ad.show(activity);
        } catch (RuntimeException error) {
            Log.w(TAG, "First-install app-open show failed", error);
            finishAd();
        }
    }

    /**
     * The preference is marked first, so a restart during the permission prompt does not replay
     * the ad. On API 33+ without POST_NOTIFICATIONS, the terms screen waits for
     * onNotificationResult; otherwise it shows at once.
     */
    private void beginOnboarding(LauncherActivity activity) {
        closeDialog();
        deadline = 0L;
        if (manager != null) {
            manager.cold = false;
        }
        markDone(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionRequest.hasPermissions(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            waitingPermission = true;
            activity.requestPostNotificationsPermissionForTest();
            return;
        }
        activity.showFirstInstallTermsAfterAd();
        finishGate();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        finishAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        if (error != null) {
            Log.w(TAG, "First-install app-open: " + error);
        }
        finishAd();
    }

    /**
     * The waitingAdClose guard makes the dismiss and failure callbacks act only once. The
     * continuation is posted rather than run directly, so the next tick can first check that the
     * host is resumed.
     */
    private void finishAd() {
        if (!waitingAdClose) {
            return;
        }
        waitingAdClose = false;
        if (manager != null) {
            manager.finished();
        }
        continueAfterAd = true;
        handler.post(this);
    }

    /**
     * Builds a non-cancelable loading card in code. If one is already showing it returns early, so
     * repeated ticks reuse the same dialog.
     */
    private void showDialog(LauncherActivity activity) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;
        dialog = new Dialog(activity);
        Dialog loading = dialog;
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackground(activity.getDrawable(R.drawable.bg_back_key_card));
        int card = dp(density, 24);
        root.setPadding(card, card, card, card);
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        progress.setIndeterminate(true);
        progress.setIndeterminateTintList(
                android.content.res.ColorStateList.valueOf(0xFFF06C89));
        progress.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int size = dp(density, 32);
        root.addView(progress, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(activity);
        title.setText("Loading ad");
        title.setTextSize(18);
        title.setTextColor(0xFFA33150);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(density, 16);
        root.addView(title, titleParams);
        TextView message = new TextView(activity);
        message.setText("Please wait a moment.");
        message.setTextSize(14);
        message.setTextColor(0xFFA86476);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(density, 6);
        root.addView(message, messageParams);
        loading.setContentView(root);
        loading.setTitle("Loading ad. Please wait a moment.");
        Window dialogWindow = loading.getWindow();
        // Without a window the dialog cannot be styled, so it is discarded and the wait goes on
        // without it.
        if (dialogWindow == null) {
            dialog = null;
            try {
                loading.dismiss();
            } catch (RuntimeException ignored) {
            }
            return;
        }
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setDimAmount(0.32f);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(0);
        loading.show();
        // Layout is set after show: the width is 320dp, limited to the screen width less 48dp. For
        // example, a 360dp screen at density 2 gives min(640, 720-96) = 624 px.
        int windowWidth = metrics.widthPixels - dp(density, 48);
        int width = Math.min(dp(density, 320), windowWidth);
        // max(1, …) keeps the width positive on very narrow screens.
        dialogWindow.setLayout(Math.max(1, width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The field is cleared before dismiss, so a failing dismiss still leaves no stale reference.
     */
    private void closeDialog() {
        Dialog old = dialog;
        dialog = null;
        if (old == null) {
            return;
        }
        try {
            old.dismiss();
        } catch (RuntimeException error) {
            Log.w(TAG, "First-install wait dismissal failed", error);
        }
    }

    /**
     * Idempotent teardown: removes pending ticks, hides the dialog, and drops the static and weak
     * references.
     */
    private void finishGate() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(this);
        closeDialog();
        if (current == this) {
            current = null;
        }
        host.clear();
    }

    /**
     * Fast 100 ms poll used while waiting in the foreground.
     */
    private void schedule() {
        if (!finished) {
            handler.postDelayed(this, 100L);
        }
    }

    /**
     * Slower 500 ms poll used while the host is not resumed.
     */
    private void scheduleIdle() {
        if (!finished) {
            handler.postDelayed(this, 500L);
        }
    }

    private boolean isHost(Activity activity) {
        return host.get() == activity;
    }

    /**
     * Converts dp to pixels with rounding; for example, 24 dp at density 2.75 is 66 px.
     */
    private static int dp(float density, int value) {
        return Math.round(density * value);
    }
}
