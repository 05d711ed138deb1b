/*
 * Runs as a process-wide singleton, registered for activity lifecycle callbacks, that coordinates
 * consent, Mobile Ads setup and full-screen ads. When one of the app's activities resumes, request
 * starts a single consent-info update. Success queues the User Messaging Platform form, failure
 * goes straight to startAds, and startAds initializes Mobile Ads and preloads one interstitial and
 * one app-open ad. Click handlers wrapped by bind, and calls to run, pass through interstitial.
 * That method runs the action at once or shows a cached interstitial and parks the action in
 * pending until FullScreen reports the ad closed. finished then posts Complete, which runs the
 * parked action once its activity is resumed again. The fields started, changing, foreground and
 * cold track returns to the foreground, and onActivityResumed uses them to decide whether to try
 * an app-open ad.
 */
package com.lanvaria.magicads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import java.lang.ref.WeakReference;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * All fields are read and written from lifecycle callbacks, from ad and consent listeners, and
 * from runnables posted to the main-looper handler.
 */
public final class LocalAds implements Application.ActivityLifecycleCallbacks {
    public static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String OPEN = "YOUR_APP_OPEN_AD_UNIT_ID";
    /**
     * One hour in milliseconds, the lifetime of a cached interstitial; the app-open ad is kept
     * four times as long.
     */
    private static final long HOUR = 3600000L;

    /**
     * Set once by install and never cleared; HomeNativeAdSlot and the static entry points read it
     * directly.
     */
    static LocalAds instance;

    final Application app;
    final Handler handler = new Handler(Looper.getMainLooper());
    ConsentInformation consent;
    /**
     * At most one deferred click action exists; while it is set, further interstitial requests are
     * dropped without running.
     */
    Pending pending;
    /**
     * Weak reference to the resumed activity of the app's own package, cleared on pause, so no
     * activity is kept alive by this singleton.
     */
    WeakReference<Activity> resumed = new WeakReference<>(null);
    WeakReference<CameraAdRoot> camera =
            new WeakReference<>(null);
    InterstitialAd inter;
    AppOpenAd open;
    long interTime;
    long openTime;
    boolean initialized;
    /**
     * requested makes the consent update start only once; updated becomes true when that update
     * succeeds, fails or throws.
     */
    boolean requested;
    boolean updated;
    boolean formPending;
    boolean formShowing;
    boolean loadingInter;
    boolean loadingOpen;
    boolean showing;
    /**
     * When set, the next resume skips the app-open ad. It is set whenever a consent form or a
     * full-screen ad is shown.
     */
    boolean suppressOpen;
    boolean foreground;

    // Cleared once a non-splash activity resumes or a full-screen ad is shown.
    boolean cold = true;
    /**
     * Set when the last started activity stops during a configuration change, so the restart that
     * follows does not count as a return to the foreground.
     */
    boolean changing;
    int started;

    LocalAds(Application app){
        this.app = app;
        consent = UserMessagingPlatform.getConsentInformation(app);
    }

    /**
     * Does nothing if an instance already exists or the application context is not an Application.
     */
    public static void install(Context context){
        if (instance != null) return;
        Context safeContext = context.getApplicationContext();
        if (!(safeContext instanceof Application)) return;
        instance = new LocalAds((Application) safeContext);
        ((Application) safeContext).registerActivityLifecycleCallbacks(instance);
    }

    static boolean alive(Activity activity){
        return activity != null && !activity.isFinishing() &&
                !activity.isDestroyed();
    }

    /**
     * Only activities whose class name starts with the fixed package prefix count as the app's
     * own; others are ignored on resume and never get an app-open ad.
     */
    static boolean own(Activity activity){
        return activity != null &&
                activity.getClass().getName().startsWith(
                        "com.torletro.");
    }

    static boolean isCamera(Activity activity){
        return activity != null && activity.getClass().getName().equals(
                "com.torletro.youcammakeup.activity.CameraActivity");
    }

    static boolean isSplash(Activity activity){
        return activity != null && activity.getClass().getName().equals(
                "com.torletro.youcammakeup.activity.SplashActivity");
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears. The self-reference check stops a
     * wrapper whose base context is itself from looping forever. It returns null when no Activity
     * is found.
     */
    static Activity activity(Context context){
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            Context next = ((ContextWrapper) context)
                    .getBaseContext();
            if (next == context) break;
            context = next;
        }
        return context instanceof Activity ? (Activity) context
                : null;
    }

    /**
     * Requires that no consent form is up, that the user is on the free tier, and that the consent
     * object is of the expected implementation type and reports canRequestAds.
     */
    boolean allowed(){
        return !formShowing &&
                IAPInfo.getInstance().isFreeTier() &&
                consent instanceof zzj &&
                ((zzj) consent).canRequestAds();
    }

    /**
     * Returns whether the consent update has finished, whether it succeeded or failed, not whether
     * ads may be shown.
     */
    public static boolean requestConsent(Activity activity){
        if (instance == null && activity != null){
            // Fallback when install() was not called earlier
            install(activity);
        }
        if (instance == null || !alive(activity)) return false;
        instance.request(activity);
        return instance.updated;
    }

    void request(Activity activity){
        if (!requested){
            requested = true;
            try {
                // The success and failure listeners both set updated, so later calls to request
                // move on to the form or to startAds.
                consent.requestConsentInfoUpdate(activity,
                        new ConsentRequestParameters.Builder()
                                .build(),
                        new ConsentSuccess(this),
                        new ConsentFailure(this));
            } catch (RuntimeException error) {
                Log.w("MagicLocalAds", "Consent update failed", error);
                // A thrown update is treated as finished so startAds can still run; startAds
                // checks allowed again itself.
                updated = true;
                startAds();
            }
            return;
        }
        // On later calls, a form that could not be shown earlier, for lack of a resumed activity,
        // is retried first.
        if (formPending) showConsent();
        else if (updated) startAds();
    }

    static final class ConsentSuccess
            implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
        final LocalAds ads;

        ConsentSuccess(LocalAds ads){
            this.ads = ads;
        }

        @Override
        public void onConsentInfoUpdateSuccess(){
            ads.updated = true;
            // The form is only queued; showConsent returns early without a live resumed activity
            // and leaves formPending set for the next resume.
            ads.formPending = true;
            ads.showConsent();
        }
    }

    static final class ConsentFailure
            implements ConsentInformation.OnConsentInfoUpdateFailureListener {
        final LocalAds ads;

        ConsentFailure(LocalAds ads){
            this.ads = ads;
        }

        @Override
        public void onConsentInfoUpdateFailure(FormError error){
            Log.w("MagicLocalAds", "Consent: " +
                    error.getMessage());
            ads.updated = true;
            ads.startAds();
        }
    }

    void showConsent(){
        Activity host = resumed.get();
        if (!formPending || formShowing || !alive(host)) return;

        formPending = false;
        formShowing = true;
        // Suppressing the app-open ad keeps it from appearing on the resume that follows the
        // form's dismissal.
        suppressOpen = true;
        try {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(host,
                    new ConsentForm(this));
        } catch (RuntimeException error) {
            Log.w("MagicLocalAds", "Consent form failed", error);
            formShowing = false;
            startAds();
            // Complete is posted rather than run directly, so any parked action runs and
            // suppressOpen is cleared on a later main-loop turn.
            handler.post(new Complete(this));
        }
    }

    static final class ConsentForm
            implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
        final LocalAds ads;

        ConsentForm(LocalAds ads){
            this.ads = ads;
        }

        @Override
        public void onConsentFormDismissed(FormError error){
            ads.formShowing = false;
            if (error != null) {
                Log.w("MagicLocalAds", "Consent form: " +
                        error.getMessage());
            }
            ads.startAds();
            // Dismissal, with or without an error, clears formShowing before startAds, because
            // allowed() returns false while the form is up.
            ads.handler.post(new Complete(ads));
        }
    }

    void startAds(){
        // Both checks must pass: consent handling has finished and ads are currently allowed.
        if (!updated || !allowed()) return;
        if (!initialized){
            try {
                MobileAds.initialize(app);
                // initialized is set only after initialize returns, so a thrown initialization is
                // tried again on the next startAds.
                initialized = true;
            } catch (RuntimeException error) {
                Log.w("MagicLocalAds", "Ad initialization failed", error);
                return;
            }
        }
        preload();
        CameraAdRoot cameraRoot = camera.get();
        if (cameraRoot != null) cameraRoot.scheduleBanner();
    }

    void preload(){
        if (!initialized || !allowed()) return;
        long now = SystemClock.elapsedRealtime();
        // A cached interstitial expires after one hour and an app-open ad after four hours, and an
        // expired ad is simply dropped so a fresh one loads below.
        if (inter != null && now - interTime >= HOUR)
            inter = null;
        if (open != null && now - openTime >= 4L * HOUR)
            open = null;

        // The loading flags stop duplicate loads; each load callback clears its flag on success or
        // failure so a later preload can request again.
        if (inter == null && !loadingInter){
            loadingInter = true;
            try {
                InterstitialAd.load(app, INTER,
                        new AdRequest.Builder().build(),
                        new InterLoaded(this));
            } catch (RuntimeException error) {
                loadingInter = false;
                Log.w("MagicLocalAds", "Interstitial load failed", error);
            }
        }
        if (open == null && !loadingOpen){
            loadingOpen = true;
            try {
                AppOpenAd.load(app, OPEN,
                        new AdRequest.Builder().build(),
                        new OpenLoaded(this));
            } catch (RuntimeException error) {
                loadingOpen = false;
                Log.w("MagicLocalAds", "App-open load failed", error);
            }
        }
    }

    static final class InterLoaded
            extends InterstitialAdLoadCallback {
        final LocalAds ads;

        InterLoaded(LocalAds ads){
            this.ads = ads;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad){
            ads.loadingInter = false;
            ads.inter = ad;
            ads.interTime =
                    SystemClock.elapsedRealtime();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error){
            ads.loadingInter = false;
            Log.w("MagicLocalAds", "Interstitial load: " +
                    error);
        }
    }

    static final class OpenLoaded
            extends AppOpenAd.AppOpenAdLoadCallback {
        final LocalAds ads;

        OpenLoaded(LocalAds ads){
            this.ads = ads;
        }

        @Override
        public void onAdLoaded(AppOpenAd ad){
            ads.loadingOpen = false;
            ads.open = ad;
            ads.openTime =
                    SystemClock.elapsedRealtime();
            ads.tryOpen(ads.resumed.get(), true);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error){
            ads.loadingOpen = false;
            Log.w("MagicLocalAds", "App-open load: " +
                    error);
        }
    }

    public static void bind(View view,
                            View.OnClickListener listener){
        // A null listener clears the click handler; any other listener is wrapped so each click
        // first passes the interstitial gate.
        view.setOnClickListener(listener == null ? null :
                new SaveClick(listener));
    }

    static final class SaveClick
            implements View.OnClickListener {
        final View.OnClickListener original;

        SaveClick(View.OnClickListener original){
            this.original = original;
        }

        @Override
        public void onClick(View view){
            final Activity host = activity(
                    view.getContext());
            // The original listener runs later through OriginalClick, after any interstitial has
            // closed, or right away if none is shown.
            run(host, new OriginalClick(original, view));
        }
    }

    static final class OriginalClick implements Runnable {
        final View.OnClickListener original;
        final View view;

        OriginalClick(View.OnClickListener original,
                      View view){
            this.original = original;
            this.view = view;
        }

        @Override
        public void run(){
            original.onClick(view);
        }
    }

    public static void cancel(Activity activity){
        run(activity, new NoAction());
    }

    public static void run(Activity activity, Runnable action){
        // Without an installed singleton, the action runs at once and no ad is involved.
        if (instance == null) {
            action.run();
            return;
        }
        instance.interstitial(activity, action);
    }

    static final class NoAction implements Runnable {
        @Override
        public void run(){
        }
    }

    void interstitial(Activity activity, Runnable action){
        // While an ad is showing or an action is already parked, this new action is dropped, not
        // queued.
        if (showing || pending != null) return;
        // The action runs at once for a dead activity, for one that is not the resumed activity,
        // or when ads are not allowed.
        if (!alive(activity) || resumed.get() != activity ||
                !allowed()){
            action.run();
            return;
        }

        long age = SystemClock.elapsedRealtime() - interTime;
        if (inter != null && age < HOUR){
            final InterstitialAd ad = inter;
            // The cached ad is taken and cleared, so each interstitial is shown at most once.
            inter = null;
            pending = new Pending(activity, action);
            showing = true;
            suppressOpen = true;

            cold = false;
            FullScreen fullScreen = new FullScreen(this);
            ad.setFullScreenContentCallback(fullScreen);
            try {
                AdWait.interstitial(this, activity, ad, fullScreen);
            } catch (RuntimeException error) {
                Log.w("MagicLocalAds", "Interstitial show failed", error);
                // A synchronous show failure goes through the same finish path as a dismissal, so
                // the parked action still runs.
                fullScreen.finish();
            }
            return;
        }

        // A missing or expired ad is discarded, a fresh load is started, and the action runs
        // without delay.
        inter = null;
        preload();
        action.run();
    }

    /**
     * Shared by interstitial and app-open shows; the done flag makes finish idempotent, so a
     * dismissal, a failure to show and a thrown show error together call finished only once.
     */
    static final class FullScreen extends FullScreenContentCallback {
        final LocalAds ads;
        boolean done;

        FullScreen(LocalAds ads){
            this.ads = ads;
        }

        void finish(){
            if (done) return;
            done = true;
            ads.finished();
        }

        @Override
        public void onAdDismissedFullScreenContent(){
            finish();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error){
            Log.w("MagicLocalAds", "Ad show: " + error);
            finish();
        }
    }

    /**
     * Holds the host activity weakly, so a parked action does not keep a closed activity alive.
     */
    static final class Pending {
        final WeakReference<Activity> host;
        Runnable action;

        Pending(Activity activity, Runnable action){
            host = new WeakReference<>(activity);
            this.action = action;
        }

        void clear(){
            action = null;
            host.clear();
        }

        void runOnce(){
            Runnable next = action;
            // The action is cleared before it runs, so a re-entrant call cannot run it twice.
            clear();
            if (next != null) next.run();
        }
    }

    void tryOpen(Activity activity, boolean fromLoad){
        // No app-open ad is shown over a dead, foreign or camera activity, while another ad, a
        // parked action or the consent form is active, or when ads are not allowed.
        if (!alive(activity) || !own(activity) ||
                isCamera(activity) || showing || pending != null ||
                formShowing || !allowed() ||
                // No app-open ad over the splash screen on a cold start
                (cold && isSplash(activity)))
            return;
        if (fromLoad && !(cold && isSplash(activity))) return;
        // A resume-triggered attempt is skipped while suppressOpen is set.
        if (!fromLoad && suppressOpen) return;

        long now = SystemClock.elapsedRealtime();
        // The app-open ad is used only while younger than four hours; otherwise it is dropped and
        // a new one preloaded.
        if (open != null &&
                now - openTime < 4L * HOUR){
            final AppOpenAd ad = open;
            open = null;
            showing = true;
            suppressOpen = true;

            cold = false;
            FullScreen fullScreen = new FullScreen(this);
            ad.setFullScreenContentCallback(fullScreen);
            try {
                AdWait.appOpen(this, activity, ad, fullScreen);
            } catch (RuntimeException error) {
                Log.w("MagicLocalAds", "App-open show failed", error);
                fullScreen.finish();
            }
            return;
        }
        open = null;
        preload();
    }

    static final class Complete implements Runnable {
        final LocalAds ads;

        Complete(LocalAds ads){
            this.ads = ads;
        }

        @Override
        public void run(){
            ads.completePending();
            // suppressOpen is cleared only when an activity is resumed and no ad is showing, so it
            // stays set across the resume that follows the ad's dismissal.
            if (ads.resumed.get() != null && !ads.showing)
                ads.suppressOpen = false;
        }
    }

    void finished(){
        showing = false;
        // The flag is set again so the resume that follows the dismissed ad does not trigger an
        // app-open ad.
        suppressOpen = true;
        handler.post(new Complete(this));
        preload();
    }

    void completePending(){
        Pending next = pending;
        if (next == null) return;
        Activity activity = next.host.get();
        // A parked action whose activity has died is discarded without running.
        if (!alive(activity)){
            pending = null;
            next.clear();
            return;
        }
        // The action waits while its activity is not the resumed one or an ad is up;
        // onActivityResumed calls this again.
        if (resumed.get() != activity || showing) return;
        pending = null;
        next.runOnce();
    }

    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState){
    }

    @Override
    public void onActivityStarted(Activity activity){
        // Example: after rotation the stop leaves started at 0 with changing true, so the next
        // start does not set foreground; after a real return from the background, changing is
        // false and it does.
        if (started == 0 && !changing) foreground = true;
        changing = false;
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity){
        if (!own(activity)) return;
        resumed = new WeakReference<>(activity);
        CameraAdRoot cameraRoot = camera.get();
        if (isCamera(activity) && cameraRoot != null)
            cameraRoot.resumeBanner();
        // foreground is consumed once per resume; the first non-splash resume after launch also
        // counts through cold.
        boolean homeCold = foreground;
        foreground = false;
        if (!isSplash(activity)) {
            if (cold) homeCold = true;
            cold = false;
        }
        if (showing) return;
        // A resume with a parked action runs it instead of trying an app-open ad.
        if (pending != null){
            completePending();
            suppressOpen = false;
            return;
        }
        // A resume that follows a form or a full-screen ad clears the suppression and skips the
        // app-open ad this once.
        if (suppressOpen) {
            suppressOpen = false;
            homeCold = false;
        }
        request(activity);
        if (homeCold) tryOpen(activity, false);
    }

    @Override
    public void onActivityPaused(Activity activity){
        AdWait.cancel(activity);
        if (resumed.get() == activity) resumed.clear();
        CameraAdRoot cameraRoot = camera.get();
        if (isCamera(activity) && cameraRoot != null)
            cameraRoot.pauseBanner();
    }

    @Override
    public void onActivityStopped(Activity activity){
        // Clamped at zero so stops of activities started before registration cannot drive the
        // count negative.
        started = Math.max(0, started - 1);
        if (started == 0) changing = activity.isChangingConfigurations();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState){
    }

    @Override
    public void onActivityDestroyed(Activity activity){
        AdWait.cancel(activity);
        // A parked action for an activity that is being destroyed is dropped, and its weak
        // reference is cleared.
        if (pending != null && pending.host.get() == activity){
            pending.clear();
            pending = null;
        }
    }
}
