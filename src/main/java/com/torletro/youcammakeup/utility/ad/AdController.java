/*
 * Decides whether the app may show an ad at a given point, and runs the banner, next and
 * interstitial ads of one activity. Static checks join device, purchase-tier and network gates
 * (isAdEnabled, isNetworkAdAllowed) with cloud-configured Y/N placement patterns indexed by
 * AdCounter counters, and static wrappers reset those counters and timestamps. Each instance holds
 * up to three AdManager objects, built by initAdUtils, initNextAd and initInterstitialAd, and a
 * container set by setAdContainer or setAdContainerWithView. showAd and showAdView go through
 * updateAdListener and then displayAdView, which puts the ad's view into the container and
 * animates it with the chosen AnimationType after the positioned view's next layout. Controllers
 * created with removeOnFinish are kept in a map keyed by activity and removed again in release.
 */
package com.torletro.youcammakeup.utility.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adcounter.AdCounter;
import adcounter.AdTaskRunner;

import app.context.PfCommon;

import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.lanroRel.AdAdapter;
import com.lanroRel.AdCallbacks;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import io.reactivex.functions.Action;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.multilayer.IntentLauncher;

import app.ui.AdLogger;

import collections.WeakIdentityMap;

import app.ads.TripleIntBuilder;

import app.info.ProductInfo;


import io.reactivex.internal.functions.Functions;

import app.preferences.AppSettings;

public class AdController {

    /**
     * Each constant builds a ViewAnimator for the ad view. startAnimation runs a 300 ms linear
     * AnimatorSet and registers the animator as its own listener, so onAnimationStart sets the
     * start state and makes the view visible. showFinal jumps straight to the end state and is
     * used when animateEnabled is false.
     */
    public enum AnimationType {
        SCALE {
            @Override
            public ViewAnimator createAnimator(View adView) {
                return new ViewAnimator(adView) {
                    // Scale runs from 0.8 to 1.0 on both axes; halfway through the linear 300 ms,
                    // at 150 ms, the view is at 0.9.
                    public final float startScale = 0.8F;
                    public final float endScale = 1.0F;

                    @Override
                    public void showFinal() {
                        view.setScaleX(endScale);
                        view.setScaleY(endScale);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void startAnimation() {
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, startScale, endScale);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, startScale, endScale);
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(scaleX, scaleY);
                        animatorSet.setDuration(300L);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        // Registering this adapter is what makes onAnimationStart below apply the
                        // start scale and the visibility when the set begins.
                        animatorSet.addListener(this);
                        animatorSet.start();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setScaleX(startScale);
                        view.setScaleY(startScale);
                        view.setVisibility(View.VISIBLE);
                    }
                };
            }
        },
        FADE_IN {
            @Override
            public ViewAnimator createAnimator(View adView) {
                return new ViewAnimator(adView) {
                    // Alpha runs from 0.3 to 1.0; at 150 ms of the linear 300 ms it is 0.65.
                    public final float startAlpha = 0.3F;
                    public final float endAlpha = 1.0F;

                    @Override
                    public void showFinal() {
                        view.setAlpha(endAlpha);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void startAnimation() {
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha);
                        animatorSet = new AnimatorSet();
                        animatorSet.play(alpha);
                        animatorSet.setDuration(300L);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.addListener(this);
                        animatorSet.start();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setAlpha(startAlpha);
                        view.setVisibility(View.VISIBLE);
                    }
                };
            }
        },
        DEFAULT {
            @Override
            public ViewAnimator createAnimator(View adView) {
                return new ViewAnimator(adView) {
                    @Override
                    public void showFinal() {
                        // Only the vertical scale is reset. The pivot set by startAnimation does
                        // not affect the drawn position at scale 1.0.
                        view.setScaleY(1.0F);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void startAnimation() {
                        // Grow downwards from the top edge
                        view.setPivotX(0.0F);
                        view.setPivotY(0.0F);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.0F, 1.0F);
                        animatorSet = new AnimatorSet();
                        animatorSet.play(scaleY);
                        animatorSet.setDuration(300L);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.addListener(this);
                        animatorSet.start();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The view is collapsed to zero height before it is made visible, so it
                        // does not appear at full size before the first animated frame.
                        view.setScaleY(0.0F);
                        view.setVisibility(View.VISIBLE);
                    }
                };
            }
        },
        /**
         * Leaves the view's visibility and transform untouched, so a hidden view stays hidden.
         */
        NONE {
            @Override
            public ViewAnimator createAnimator(View adView) {
                return new ViewAnimator(adView) {
                    @Override
                    public void showFinal() {}

                    @Override
                    public void startAnimation() {}
                };
            }
        };

        public abstract ViewAnimator createAnimator(View adView);
    }

    /**
     * animatorSet stays null until startAnimation runs, so cancel on an animator that only had
     * showFinal called does nothing.
     */
    public abstract static class ViewAnimator extends AnimatorListenerAdapter {
        public final View view;
        public AnimatorSet animatorSet;

        public ViewAnimator(View view) {
            this.view = view;
        }

        public abstract void startAnimation();

        public abstract void showFinal();

        public void cancel() {
            if (animatorSet != null) {
                // Listeners are removed before cancel, so the cancel does not deliver cancel or
                // end callbacks to this adapter.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Read by getInstance and of. initAdUtils adds a controller only when removeOnFinish is true,
     * and release removes it under the same flag, so controllers created without that flag are
     * never found here.
     */
    public static final Map<Activity, AdController> controllers = new WeakIdentityMap<>();

    @Nullable
    public AdManager mainAdUtils;
    @Nullable
    public AdManager nextAdUtils;
    @Nullable
    public PFADInitParam initParam;
    @Nullable
    public PFADInitParam nextInitParam;
    @Nullable
    public AdManager interstitialAdUtils;
    @Nullable
    public ViewGroup adContainer;
    @Nullable
    public View adView;
    @Nullable
    public View adParentView;
    /**
     * False until the first reloadOnResume call, so the first resume does not reload and later
     * ones do.
     */
    public boolean needsReload;
    /**
     * Id of the view whose next layout starts the entry animation; 0 means no animation is
     * started.
     */
    public int containerViewId;
    public boolean shouldRemoveOnFinish;
    /**
     * When false, animateAdView applies the final state at once instead of animating.
     */
    public boolean animateEnabled = true;
    @NonNull
    public AnimationType animationType = AnimationType.DEFAULT;
    @Nullable
    public ViewAnimator currentAnimator;
    @Nullable
    public DismissListener dismissListener;

    /**
     * Past the early exit, it counts the versions between the oldest recorded version and the
     * current one and compares the gap with the cloud threshold conditions.version. A gap at or
     * above the threshold gives true. A smaller gap gives true only when isRequestExpired holds
     * for the first launch time with conditions.day days. Example: with version 3 and day 7, a gap
     * of 3 returns true, while a gap of 1 depends on the 7-day check.
     */
    public static boolean isDisplayAdsForNotPremiumUserOutOfTime() {
        Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 1");
        // Returns false early only when no upsell applies and nothing has been
        // purchased.
        if (!IAPInfo.getInstance().shouldShowUpsell() && !IAPInfo.getInstance().hasPurchased()) {
            Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 8, no need to show");
            return false;
        } else {
            Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 2");
            final VersionUtils.Version currentVersion = VersionUtils.parseVersion(ProductInfo.getVersionName());
            final String versionHistory = AppSettings.getVersionUpgradeHistory();
            String oldestVersion = null;
            // The history is a semicolon-separated list, and its first entry is taken as the
            // oldest version. An empty history, or an empty first entry, falls back to the current
            // version.
            if (!TextUtils.isEmpty(versionHistory)) {
                // A history made only of ';' splits into an empty array, so index 0 throws. The
                // catch leaves oldestVersion null, and the current-version fallback below applies.
                try {
                    oldestVersion = versionHistory.split(";")[0];
                } catch (Exception e) {
                    // just ignore the exception
                }
            }
            if (TextUtils.isEmpty(oldestVersion)) {
                oldestVersion = currentVersion.toString();
            }
            Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 3");
            GetCloudSettingsResponse.AdShowCondition conditions = CloudSettingUtils.INSTANCE.getAdShowCondition();
            int versionGap = VersionUtils.versionDistance(VersionUtils.parseVersion(oldestVersion), currentVersion);
            Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 4" + ", condition: version: " + conditions.version + ", day: " + conditions.day + ", gap: " + versionGap);
            if (versionGap < conditions.version) {
                Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 5");
                final long oldestLaunchTime = PreferenceHelper.getAppFirstLaunchTime();
                // TimeUnit turns the day count into milliseconds; 7 days, for example, is
                // 604800000 ms.
                boolean isOutdated = StoreAppUtils.isRequestExpired(oldestLaunchTime, TimeUnit.DAYS.toMillis(conditions.day));
                Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 6" + ", appFirstLaunchTime: " + oldestLaunchTime + ", isOverTime: " + isOutdated);
                return isOutdated;
            } else {
                Log.debug("interstitialAd", "isDisplayAdsForNotPremiumUserOutOfTime flag 7, over 3 versions");
                return true;
            }
        }
    }

    /**
     * The open-ad slot's width serves as a count cap and its priority as a day span. With width 3
     * and priority 1, the ad is considered only while fewer than 3 have been counted, and then
     * only if isRequestExpired holds for the last open-ad time with one day. A width of 0 or less
     * always gives false.
     */
    public static boolean isDisplayOpenAd() {
        final AdConfig.AdSlotSettings adConfig = getAdConfig("ymk_android_open_ad_ad1");
        if (adConfig.width > 0 && getAdCount() < adConfig.width) {
            final long lastTime = getLastOpenAdTime();
            return StoreAppUtils.isRequestExpired(lastTime, TimeUnit.DAYS.toMillis(adConfig.priority));
        }
        return false;
    }

    /**
     * The live-camera counter picks one character of the pattern in a cycle. With pattern "NNY"
     * and count 5, index 5 % 3 = 2 selects "Y", so the ad shows if isAdEnabled also holds. An
     * empty or null pattern gives false, and onInterstitialRequested advances the counter.
     */
    public static boolean isDisplayLiveCamInterstitialAd() {
        final AdConfig.AdSlotSettings adConfig = getAdConfig("ymk_android_live_cam_interstitial_ad3");
        boolean checkDisplay = false;
        if (!TextUtils.isEmpty(adConfig.placement)) {
            // The placement is a Y/N pattern; the counter selects the current slot.
            final int adCount = AdCounter.getLiveCamAdCount();
            final int index = adCount % adConfig.placement.length();
            checkDisplay = "Y".equalsIgnoreCase(adConfig.placement.substring(index, index + 1));
            checkDisplay = checkDisplay && isAdEnabled();
        }
        return checkDisplay;
    }

    /**
     * Uses the same cyclic pattern lookup as the live-camera check, with the photo picker counter.
     * The logged index is 1-based, so slot 0 is reported as 1.
     */
    public static boolean isDisplayPhotoPickerInterstitialAd() {
        final AdConfig.AdSlotSettings adResult = getAdConfig("ymk_android_photopicker_interstitial_ad1");
        Log.debug("interstitialAd", "isDisplayPhotoPickerInterstitialAd adResult showAdOrder: " + adResult.placement);
        if (!TextUtils.isEmpty(adResult.placement)) {
            final int adCount = AdCounter.getPhotoPickerCount();
            final int index = adCount % adResult.placement.length();
            final String message = "isDisplayPhotoPicker InterstitialAd showADOrder: " + adResult.placement + ", index: " + String.valueOf(index + 1) + ", value: " + adResult.placement.substring(index, index + 1);
            AdLogger.log(message);
            boolean checkDisplay = "Y".equalsIgnoreCase(adResult.placement.substring(index, index + 1));
            checkDisplay = checkDisplay && isAdEnabled();
            Log.debug("interstitialAd", message + ", result: " + checkDisplay + ", count: " + adCount);
            return checkDisplay;
        }
        Log.debug("interstitialAd", "isDisplayPhotoPickerInterstitialAd no adResult.showADOrder, return false");
        return false;
    }

    /**
     * Uses the same lookup with the result page counter. Pattern "YN", for example, shows on
     * counts 0, 2, 4 and skips odd counts, still subject to isAdEnabled.
     */
    public static boolean isDisplayResultPageInterstitialAd() {
        AdConfig.AdSlotSettings adConfig = getAdConfig("ymk_android_result_page_interstitial_ad3");
        boolean checkDisplay = false;
        if (!TextUtils.isEmpty(adConfig.placement)) {
            final int adCount = AdCounter.getResultPageCount();
            final int index = adCount % adConfig.placement.length();
            checkDisplay = "Y".equalsIgnoreCase(adConfig.placement.substring(index, index + 1));
            checkDisplay = checkDisplay && isAdEnabled();
        }
        return checkDisplay;
    }

    /**
     * All six conditions must hold: not a low-memory device, not a low-end device, no device
     * workaround, a free-tier user, this package, and not a non-Google-Play build. They
     * short-circuit in this order, so the memory query runs on every call.
     */
    public static boolean isAdEnabled() {
        return !isLowMemoryDevice()
                && !ABTestController.isLowEndDevice()
                && !DeviceInfo.needsMotorolaWorkaround()
                && IAPInfo.getInstance().isFreeTier()
                && PackageUtils.isYmk()
                && !PackageUtils.isNotGooglePlay();
    }

    /** isNetworkAdAllowed under the live camera's name for its interstitial's gate. */
    public static boolean isInterstitialAdAllowed() {
        return isNetworkAdAllowed();
    }

    public static boolean isNetworkAdAllowed() {
        // isAdEnabled is evaluated first, so the network is not queried when ads are disabled.
        return isAdEnabled() && YMKNetworkAPI.isNetworkAvailable();
    }

    /**
     * A placement whose getAdPlacementId is 20 is refused whatever the network state; any other
     * value defers to isNetworkAdAllowed.
     */
    public static boolean isPlacementAllowed(@NonNull final String adPlacementName) {
        return getAdPlacementId(adPlacementName) != 20 && isNetworkAdAllowed();
    }

    /**
     * Devices reporting at most 2 GB of total memory, compared in kilobytes as CapacityUnit
     * converts it, count as low memory. An unknown total (null) does not.
     */
    public static boolean isLowMemoryDevice() {
        final Integer memory = DeviceUtils.getTotalMemoryKb();
        return memory != null && memory <= CapacityUnit.GBS.toKilobytes(2L);
    }

    /**
     * A timestamp of 0 or less means none was recorded and counts as passed. Otherwise the window
     * is one day: 86400000 ms = 24 × 60 × 60 × 1000.
     */
    public static boolean isAdTimeWindowPassed() {
        final long time = AdCounter.getAdTimestamp();
        return time <= 0L || StoreAppUtils.isRequestExpired(time, 86400000L);
    }

    /**
     * Same one-day rule, applied to the second timestamp.
     */
    public static boolean isAdTimeWindowPassedB() {
        final long time = AdCounter.getAdTimestampB();
        return time <= 0L || StoreAppUtils.isRequestExpired(time, 86400000L);
    }

    public static void resetOpenAdCount() {
        AdCounter.resetOpenAdCount();
    }

    public static void resetLiveCamAdCount() {
        AdCounter.resetLiveCamAdCount();
    }

    /** After the live camera asked for an interstitial: its counter moves on to the placement pattern's next slot. */
    public static void onInterstitialRequested() {
        AdCounter.increaseLiveCamAdCount();
    }

    public static void resetPhotoPickerAdCount() {
        AdCounter.resetPhotoPickerAdCount();
    }

    public static void resetResultPageAdCount() {
        AdCounter.resetResultPageAdCount();
    }

    public static int getAdCount() {
        return AdCounter.getOpenAdCount();
    }

    /**
     * Wraps the runnable in an Rx Action for AdTaskRunner. The second argument is
     * Functions.emptyConsumer, which ignores whatever it is given.
     */
    public static void post(Runnable runnable) {
        AdTaskRunner.getInstance().schedule(new Action() {
            @Override
            public void run() {
                runnable.run();
            }
        }, Functions.emptyConsumer());
    }

    /** Runs the runnable on the io scheduler: the ad preloads start off the UI thread. */
    public static void runInBackground(Runnable runnable) {
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(runnable);
    }

    public static long getLastOpenAdTime() {
        return AdCounter.getLastOpenAdTime();
    }

    public static void resetInterstitialCounter() {
        AdCounter.resetInterstitialCounter();
    }

    public static void resetPhotoCounter() {
        AdCounter.resetPhotoCounter();
    }

    public static void resetAdCounterA() {
        AdCounter.resetAdCounterA();
    }

    public static void resetAdCounterB() {
        AdCounter.resetAdCounterB();
    }

    public static void resetAdCounterC() {
        AdCounter.resetAdCounterC();
    }

    public static void resetLiveCamCounter() {
        AdCounter.resetLiveCamCounter();
    }

    public static void resetResultCounter() {
        AdCounter.resetResultCounter();
    }

    public static void resetCloseCounter() {
        AdCounter.resetCloseCounter();
    }

    /**
     * Counter B and the ad timestamp are reset when the expired timestamp is missing (0 or less)
     * or StoreAppUtils.isNotToday reports it.
     */
    public static void resetExpiredCounters() {
        final long ts = AdCounter.getExpiredTimestamp();
        if (ts <= 0 || StoreAppUtils.isNotToday(ts)) {
            AdCounter.resetAdCounterB();
            AdCounter.resetAdTimestamp();
        }
    }

    /** The editor's ad set-up: counters whose day has passed are reset before ads are asked for (resetExpiredCounters). */
    public static void prepare() {
        resetExpiredCounters();
    }

    /**
     * Once the second one-day window has passed, or no timestamp exists, counter C and timer D are
     * reset; inside the window nothing changes.
     */
    public static void resetAdIfDueB() {
        if (isAdTimeWindowPassedB()) {
            AdCounter.resetAdCounterC();
            AdCounter.resetAdTimerD();
        }
    }

    /**
     * Same rule for the first window: counter A and the open-ad timer are reset only once it has
     * passed.
     */
    public static void resetOpenAdIfDue() {
        if (isAdTimeWindowPassed()) {
            AdCounter.resetAdCounterA();
            AdCounter.resetOpenAdTimer();
        }
    }

    /** resetAllAdCounters under the name the cache refresh uses (AdLoadOnClickListener). */
    public static void reset() {
        resetAllAdCounters();
    }

    /**
     * Reloads the native ad cache first, then resets nine AdCounter values. The count resets used
     * by the placement checks (resetLiveCamAdCount, resetPhotoPickerAdCount,
     * resetResultPageAdCount, resetOpenAdCount) are not called here, nor are timestamp B, the
     * open-ad timer or timer D.
     */
    public static void resetAllAdCounters() {
        PeriodicCache.NativeAd.load();
        AdCounter.resetAdCounterA();
        AdCounter.resetLiveCamCounter();
        AdCounter.resetCloseCounter();
        AdCounter.resetAdCounterC();
        AdCounter.resetResultCounter();
        AdCounter.resetInterstitialCounter();
        AdCounter.resetPhotoCounter();
        AdCounter.resetAdTimestamp();
        AdCounter.resetAdCounterB();
    }

    /**
     * Returns null for an activity whose controller was never registered, because it was created
     * without removeOnFinish, or was already released.
     */
    public static AdController getInstance(final Activity activity) {
        return controllers.get(activity);
    }

    /** getInstance under the editor's name: the activity's registered controller, or null. */
    public static AdController of(final Activity activity) {
        return getInstance(activity);
    }

    /**
     * Each call asks AdManager.buildAdConfig again; nothing is cached here.
     */
    public static AdConfig.AdSlotSettings getAdConfig(String adName) {
        return AdManager.buildAdConfig(adName);
    }

    public static void resetAdTimestamp() {
        AdCounter.resetAdTimestamp();
    }

    public static void resetAdTimestampB() {
        AdCounter.resetAdTimestampB();
    }

    /**
     * The placement id is the limit field of the slot settings, the value isPlacementAllowed
     * compares with 20.
     */
    public static int getAdPlacementId(String adName) {
        return AdManager.buildAdConfig(adName).limit;
    }

    public static void resetOpenAdTimer() {
        AdCounter.resetOpenAdTimer();
    }

    public static void resetAdTimerD() {
        AdCounter.resetAdTimerD();
    }

    /**
     * Starts loading the banner through initAdAdapter2; does nothing before initAdUtils.
     */
    @MainThread
    public void loadMainAd() {
        if (mainAdUtils != null) {
            mainAdUtils.initAdAdapter2();
        }
    }

    /**
     * Loads only when the manager reports an interstitial type, so a manager built from another
     * kind of parameter is left unloaded.
     */
    @MainThread
    public void loadInterstitialAd() {
        if (interstitialAdUtils != null && interstitialAdUtils.isInterstitialAd()) {
            interstitialAdUtils.initAdAdapter2();
        }
    }

    /**
     * Builds the interstitial manager, starts its load, then installs a listener that sets
     * AdStatus's showing flag (true on impression, false on close) and calls dismissListener on
     * close. A later setInterstitialListener replaces this listener, after which this class no
     * longer updates the flag or calls dismissListener.
     */
    @MainThread
    public void initInterstitialAd(
            Activity activity,
            AdConfig.ServerCallback callback,
            PFADInitParam initParam) {
        Log.debug("AdController", "initInterstitialAdUtils");
        interstitialAdUtils = new AdManager(initParam, activity);
        interstitialAdUtils.setInitCallback(callback);
        loadInterstitialAd();
        interstitialAdUtils.setAdListener(new AdCallbacks.Listener() {
            @Override
            public void onAdClosed() {
                AdStatus.INSTANCE.setInterstitialShowing(false);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onImpression() {
                AdStatus.INSTANCE.setInterstitialShowing(true);
            }
        });
    }

    /**
     * Builds and loads the next manager and keeps its parameter; unlike initAdUtils, it never
     * registers the controller.
     */
    @MainThread
    public void initNextAd(
            AdConfig.ServerCallback callback,
            PFADInitParam adParam,
            Activity activity) {
        Log.debug("AdController", "initNextAdUtils");
        nextAdUtils = new AdManager(adParam, activity);
        nextAdUtils.setInitCallback(callback);
        this.nextInitParam = adParam;
        loadNextAd();
    }

    @MainThread
    public void loadNextAd() {
        if (nextAdUtils != null) {
            nextAdUtils.initAdAdapter2();
        }
    }

    /**
     * Builds the banner manager, installs the init callback and starts loading before any
     * container is known. The removeOnFinish flag is stored so that release later unregisters the
     * activity only if it was registered here.
     */
    @MainThread
    public void initAdUtils(
            Activity activity,
            AdConfig.ServerCallback callback,
            PFADInitParam adParam,
            boolean removeOnFinish) {
        Log.debug("AdController", "initAdUtils");
        this.mainAdUtils = new AdManager(adParam, activity);
        mainAdUtils.setInitCallback(callback);
        this.initParam = adParam;
        loadMainAd();

        shouldRemoveOnFinish = removeOnFinish;
        if (removeOnFinish) {
            controllers.put(activity, this);
        }
    }

    /** initAdUtils under the result pages' name. */
    @MainThread
    public void init(Activity activity, AdConfig.ServerCallback callback, PFADInitParam adParam, boolean removeOnFinish) {
        initAdUtils(activity, callback, adParam, removeOnFinish);
    }

    /**
     * When a manager exists, the listeners are always refreshed, but the ad is shown only if the
     * adapter reports it loaded. Otherwise the new listener's onAdLoaded path calls showAd once
     * loading finishes.
     */
    public void showAdIfReady(final AdEventListener listener) {
        if (mainAdUtils != null) {
            AdAdapter pfAdView = getPfAdView();
            updateAdListener(listener);
            if (pfAdView != null && pfAdView.isLoaded()) {
                showAdView(listener);
            }
        }
    }

    /**
     * Unlike showAdView, it never reuses adView and always asks the manager for a view through
     * displayAdView.
     */
    public final void showAd(final AdEventListener listener) {
        if (null != mainAdUtils) {
            updateAdListener(listener);
            displayAdView(listener);
        }
    }

    /**
     * Builds a web store URL from initParam's placement and no-ad tags. It opens the URL only
     * while the activity is still referenced and passes ConditionalGuards' activity check.
     * mainAdUtils must be set.
     */
    public final void onAdCloseClick(View v) {
        final String s = IAPWebStoreHelper.buildWebStoreUrl(getPlacementTag(), getNoAdTag());
        Activity activity = null;

        if (mainAdUtils.getActivityRef() != null) {
            activity = mainAdUtils.getActivityRef().get();
        }
        if (activity != null && ConditionalGuards.activityCondition(activity).check()) {
            Log.debug("AdController", "startIAPWebViewActivity");
            IntentLauncher.openStoreOrWebView(activity, s);
        }
    }

    /**
     * Releases all three managers. The activity is removed from controllers only when a banner
     * manager existed and removeOnFinish was set. adContainer and adView are left in place for
     * clearAdViews.
     */
    public void release(Activity activity) {
        if (mainAdUtils != null) {
            mainAdUtils.release();
            mainAdUtils = null;
            if (shouldRemoveOnFinish) {
                controllers.remove(activity);
            }
        }
        if (nextAdUtils != null) {
            nextAdUtils.release();
            nextAdUtils = null;
        }
        releaseInterstitial();
    }

    public void pauseAd() {
        if (mainAdUtils != null) {
            mainAdUtils.pauseAd();
        }
    }

    /**
     * Releases only the adapter; mainAdUtils and the controller's registration stay as they are.
     */
    public void recycleAdView() {
        if (mainAdUtils != null && mainAdUtils.getAdAdapter() != null) {
            mainAdUtils.getAdAdapter().release();
        }
    }

    /**
     * Reloading goes through updateAdDisplayState. It is also triggered by an expired ad in
     * displayAdView and by the onAdExpired callback.
     */
    public void reloadAd() {
        if (mainAdUtils != null) {
            mainAdUtils.updateAdDisplayState();
        }
    }

    public void reloadInterstitialAd() {
        if (interstitialAdUtils != null) {
            interstitialAdUtils.updateAdDisplayState();
        }
    }

    /**
     * The first call only arms the flag, so an onResume right after creation does not reload,
     * while every later call reloads the banner.
     */
    public void reloadOnResume() {
        if (needsReload) {
            reloadAd();
        }
        needsReload = true;
    }

    /**
     * Removes everything from the container, drops the view references, cancels the current entry
     * animation, and removes the banner listener, so later load callbacks no longer call showAd.
     */
    public void clearAdViews() {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        adView = null;
        adParentView = null;

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (mainAdUtils != null) {
            mainAdUtils.setAdListener(null);
        }
    }

    /**
     * When an earlier view and a container exist, the view is moved into adContainer instead of
     * being created again; otherwise it falls back to displayAdView.
     */
    public final void showAdView(final AdEventListener listener) {
        if (mainAdUtils != null) {
            updateAdListener(listener);
            if (adView != null && adContainer != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                adContainer.addView(adView);
            } else {
                displayAdView(listener);
            }
        }
    }

    public void resumeAd() {
        if (mainAdUtils != null) {
            mainAdUtils.resumeAd();
        }
    }

    /**
     * Each adapter callback is logged with the app id in debuggable builds and passed on to a
     * method of the given listener, which must not be null once callbacks arrive. onAdExpired
     * reloads before passing the event on.
     */
    public void setAdListener(final AdEventListener listener) {
        if (mainAdUtils == null) {
            return;
        }
        mainAdUtils.setAdListener(new AdCallbacks.Listener() {

            @Override
            public void onImpression() {
                logAdEvent("onImpression");
                listener.onAdLoaded();
            }

            @Override
            public void onAdClick(int paramInt) {
                logAdEvent("onAdClick");
                listener.onAdShown(paramInt);
            }

            @Override
            public void onAdLoaded(int paramInt) {
                logAdEvent("onAdLoaded");
                listener.onAdClosed(paramInt);
                // Calling showAd here is how a load that ends after showAdIfReady declined still
                // gets displayed.
                showAd(listener);
            }

            @Override
            public void onRejectLoad(int paramInt) {
                logAdEvent("onRejectLoad");
                listener.onAdFailed(paramInt);
            }

            @Override
            public void onAdExpired(int paramInt) {
                logAdEvent("onAdExpired");
                reloadAd();
                listener.onAdExpired(paramInt);
            }

            @Override
            public void onAdLoadFailed(int paramInt) {
                logAdEvent("onAdLoadFailed");
                listener.onAdError(paramInt);
            }
        });
    }

    /**
     * The container doubles as the parent view, so displayAdView looks for containerViewId inside
     * the container itself.
     */
    public void setAdContainer(ViewGroup adContainer, int containerViewId) {
        this.adContainer = adContainer;
        this.adParentView = adContainer;
        this.containerViewId = containerViewId;
    }

    public final void logAdEvent(String event) {
        // initParam is read only in debuggable builds, and there initAdUtils must have run first.
        if (PfCommon.isDebuggable()) {
            Log.debug("AdController", event + " ID: " + initParam.appId);
        }
    }

    /**
     * A containerViewId of 0 skips the entry animation in displayAdView.
     */
    public void setAdContainerWithView(ViewGroup adContainer, View adParentView, @IdRes int containerViewId) {
        this.adContainer = adContainer;
        this.adParentView = adParentView;
        this.containerViewId = containerViewId;
    }

    /**
     * Shows the loaded interstitial through its ad manager (the adapter's show call); false when
     * none is loaded or it was not shown.
     */
    public boolean showInterstitialAd() {
        return interstitialAdUtils != null && interstitialAdUtils.isInterstitialReady();
    }

    /** showInterstitialAd under the editor's name. */
    public void show() {
        showInterstitialAd();
    }

    public final void releaseInterstitial() {
        // dismissListener is cleared first, so a close that arrives during or after release does
        // not reach it through the listener set in initInterstitialAd.
        dismissListener = null;
        if (interstitialAdUtils != null) {
            interstitialAdUtils.release();
            interstitialAdUtils = null;
        }
    }

    public void setAnimationType(@NonNull AnimationType type) {
        animationType = type;
    }

    /**
     * The animator is stored in currentAnimator so that clearAdViews can cancel it. animateEnabled
     * chooses between the 300 ms animation and the immediate final state.
     */
    public final void animateAdView(View adView) {
        currentAnimator = animationType.createAnimator(adView);
        if (animateEnabled) {
            currentAnimator.startAnimation();
        } else {
            currentAnimator.showFinal();
        }
    }

    /**
     * mainAdUtils must be set; there is no null check here.
     */
    public void setAdVisible(boolean visible) {
        mainAdUtils.setAdReady(visible);
    }

    @Nullable
    public AdAdapter getPfAdView() {
        return mainAdUtils == null ? null : mainAdUtils.getAdAdapter();
    }

    public void setInterstitialListener(AdCallbacks.Listener listener) {
        if (interstitialAdUtils == null) {
            return;
        }
        interstitialAdUtils.setAdListener(listener);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isDismissed() {
        // Always false; this class keeps no dismissed state.
        return false;
    }

    @Nullable
    public View getAdView() {
        return adView;
    }

    /**
     * The same listener serves as the init callback and, through setAdListener, as the target of
     * the wrapped adapter listener, replacing whatever either held before.
     */
    public final void updateAdListener(final AdEventListener listener) {
        if (mainAdUtils == null) {
            return;
        }

        mainAdUtils.setInitCallback(listener);
        setAdListener(listener);
    }

    /**
     * Maps initParam's targeting to a store tag; a controller built with AdConfig.photoPickerUnit,
     * for example, gives "selectphoto". initParam must be set.
     */
    public final String getPlacementTag() {
        final TripleIntBuilder placementId = initParam.targeting;
        // Ad units are compared by reference against the AdConfig units. An unknown or
        // other type gives the empty tag.
        if (placementId == AdConfig.resultPageBannerUnit) {
            return "savephoto";
        } else if (placementId == AdConfig.photoPickerUnit) {
            return "selectphoto";
        } else if (placementId == AdConfig.leaveAppBannerUnit) {
            return "popup";
        }
        return "";
    }

    /**
     * Uses the same reference comparison as getPlacementTag to give the matching no-ad tag;
     * leaveAppBannerUnit gives "no_ad_back_key", and an unlisted unit gives "".
     */
    public final String getNoAdTag() {
        final TripleIntBuilder placementId = initParam.targeting;
        if (placementId == AdConfig.resultPageBannerUnit) {
            return "no_ad_result_page";
        } else if (placementId == AdConfig.photoPickerUnit) {
            return "no_ad_photopicker";
        } else if (placementId == AdConfig.leaveAppBannerUnit) {
            return "no_ad_back_key";
        }
        return "";
    }

    /**
     * Asks the banner manager for a view and returns whether one was placed; mainAdUtils must be
     * set. On success it replaces the container's children, makes the container and parent
     * visible, wires the close button and calls listener.onAdReward with the ad type.
     */
    public final boolean displayAdView(final AdEventListener listener) {
        if (adContainer == null) {
            return false;
        }
        PFAdViewResult view = mainAdUtils.showAdView(adContainer, null);
        adView = view.view;
        if (adView == null) {
            // With no view and an empty container, the container is collapsed and hidden; a
            // container still holding an earlier ad is left as it is.
            if (adContainer.getChildCount() <= 0) {
                adContainer.setScaleY(0.0f);
                adContainer.setVisibility(View.GONE);
            }
            if (PFAdViewResult.ViewError.AD_EXPIRED == view.error) {
                reloadAd();
            }
            return false;
        }
        adContainer.removeAllViews();
        adContainer.addView(view.view);
        // Scale 1 undoes the collapse applied above after an earlier failure.
        adContainer.setScaleY(1.0f);
        adContainer.setVisibility(View.VISIBLE);
        adParentView.setVisibility(View.VISIBLE);
        if (containerViewId != 0) {
            // The view is looked up under adParentView first, then through the manager; if neither
            // finds it, the ad shows without an entry animation.
            View adPosition = adParentView.findViewById(containerViewId);
            if (adPosition == null) {
                adPosition = mainAdUtils.getAdView(adContainer, containerViewId);
            }
            if (adPosition != null) {
                adPosition.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(
                            View v,
                            int left,
                            int top,
                            int right,
                            int bottom,
                            int oldLeft,
                            int oldTop,
                            int oldRight,
                            int oldBottom) {
                        // The listener removes itself so the animation runs only once, on the
                        // first layout after insertion.
                        v.removeOnLayoutChangeListener(this);
                        animateAdView(v);
                    }
                });
            }
        }
        // The close button is optional in the ad layout; when present, a click opens the store
        // through onAdCloseClick.
        View closeButton = view.view.findViewById(R.id.ad_close_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onAdCloseClick);
        }
        listener.onAdReward(mainAdUtils.getAdType());
        return true;
    }

}
