/*
 * Decides which ad format a placement uses and keeps the matching ad adapter's state, so the slot
 * knows when to show and when to reload. The format comes from a cached server ad list, optionally
 * overridden by a forced test type. The constructor starts a cached Completable that runs
 * AdInitializer and then fillInitParam on the main thread, which writes the resolved type and unit
 * ids into initParam. initAdAdapter2 waits on that same Completable, reads adType, builds an
 * adapter through createAdapterForType and installs it in onAdapterCreated. adCallback, given to
 * every adapter it builds, forwards adapter events to adListener, most of them posted to the main
 * thread. release detaches the listeners, destroys the adapter and drops the activity.
 */
package com.torletro.youcammakeup.utility.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.PfCommon;
import app.ads.TripleIntBuilder;
import ads.adapter.AppOpenAdAdapter;
import adapters.DefaultAdAdapter;
import ads.adapter.InterstitialAdapter;
import adapters.NativeAdAdapter;
import adsetup.AdInitializer;
import adsetup.AdTypeConfig;
import w.utility.GDPRUtils;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.google.common.base.Optional;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;
import com.lanroRel.AdAdapter;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;
import com.lanroRel.events.AdCallback;
import com.lanroRel.events.AdListener;

import io.reactivex.disposables.Disposables;
import com.pf.common.rx.ErrorHandler;
import rxutil.ProgressDialog;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class AdManager extends AdConfig {
    public WeakReference<Activity> activityRef;
    public boolean pendingShow;
    public Disposable disposable = Disposables.disposed();
    public final Completable initSubscription;
    public ServerCallback initCallback;

    /**
     * Returns 0 to reject a forced type that the placement does not allow, and 0 itself passes
     * through unchanged. For example, forced 30 with "ymk_android_leaveapp_ad7" gives 0, while
     * forced 30 with "ymk_android_live_cam_interstitial_ad3" stays 30. Placements not listed allow
     * only 20 and 26.
     */
    public static int validateAdType(int adType, @NonNull String placementId) {
        if (adType == 0) {
            return adType;
        }

        switch (placementId) {
            case "ymk_android_leaveapp_ad7":
            case "ymk_android_photopicker_ad7":
            case "ymk_android_result_page_ad8":
                if (adType != 20 && adType != 26 && adType != 29) {
                    return 0;
                }
                break;
            case "ymk_android_live_cam_interstitial_ad3":
            case "ymk_android_result_page_interstitial_ad3":
            case "ymk_android_photopicker_interstitial_ad1":
                if (adType != 20 && adType != 30) {
                    return 0;
                }
                break;
            case "ymk_android_open_ad_ad1":
                if (adType != 20) {
                    return 0;
                }
                break;
            default:
                if (adType != 20 && adType != 26) {
                    return 0;
                }
                break;
        }
        return adType;
    }

    /**
     * A forced type picks the source name. 0 (no override) falls to default and keeps the server's
     * adSource. Type 20 gives an empty name, which makes resolveAdType and fillAdSourceId return
     * early, so limit and the id fields keep their defaults.
     */
    public static void applyAdSourceName(int adType, String adSource, @NonNull AdSlotSettings settings) {
        switch (adType) {
            case 20:
                settings.name = "";
                break;
            case 26:
                settings.name = "google";
                break;
            case 29:
                settings.name = "admob_banner";
                break;
            case 30:
                settings.name = "admob_interstitial";
                break;
            case 31:
                settings.name = "admob_openad";
                break;
            default:
                settings.name = adSource;
        }
    }

    /**
     * Turns the source name, case-insensitively, into the numeric ad type stored in limit. An
     * empty or unknown name leaves limit unchanged. For example, "Admob_Native" gives 26, and
     * "facebook" gives 20 or 21 depending on the Facebook loader flag.
     */
    public static void resolveAdType(AdSlotSettings settings) {
        if (TextUtils.isEmpty(settings.name)) {
            return;
        }

        switch (settings.name.toLowerCase()) {
            case "facebook":
                settings.limit = (AdTypeConfig.isFacebookLoaderEnabled() ? 20 : 21);
                break;
            case "admob_banner":
                settings.limit = 29;
                break;
            case "admob_interstitial":
                settings.limit = 30;
                break;
            case "admob_openad":
                settings.limit = 31;
                break;
            case "intowow":
                settings.limit = 28;
                break;
            case "admob_native":
            case "google":
                settings.limit = 26;
                break;
        }
    }

    /**
     * Stores the server's adSourceId in the field that matches the source: label for native
     * (through resolveAdmobMediationId), group for open ad (raw), source for interstitial and type
     * for banner. fillInitParam later copies these into nativeUnitId, openAdUnitId,
     * interstitialUnitId and region.
     */
    public static void fillAdSourceId(GetAdsResponse.Ads.Result.AdUnitItem serverItem, AdSlotSettings settings) {
        if (TextUtils.isEmpty(settings.name)) {
            return;
        }

        switch (settings.name.toLowerCase()) {
            case "google":
            case "admob_native":
                settings.label = AdConfig.resolveAdmobMediationId(serverItem.adSourceId);
                break;
            case "admob_openad":
                settings.group = serverItem.adSourceId;
                break;
            case "admob_interstitial":
                settings.source = AdConfig.resolveInterstitialUnitId(serverItem.adSourceId);
                break;
            case "admob_banner":
                settings.type = AdConfig.resolveBannerUnitId(serverItem.adSourceId);
                break;
            default:
                break;
        }
    }

    /**
     * Returns default settings for an empty id, a missing cache or a placement with no matching
     * unit. Only the first matching result and its first item are used; a match with no items
     * returns defaults at once.
     */
    public static AdSlotSettings buildAdConfig(String placementId) {
        AdSlotSettings config = new AdSlotSettings();
        if (TextUtils.isEmpty(placementId)) {
            return config;
        }

        String forceAdType = TestConfigHelper.getInstance().getForceAdType();
        // The forced type is checked against the placement only once a unit matches; with no match
        // it has no effect.
        int adType = AdTypeConfig.parse(forceAdType);
        JSONObject adJson = PeriodicCache.NativeAd.getJson();
        if (adJson == null) {
            Log.debug("AdUtils", "PeriodicCacheUtils.NATIVE_AD.getJsonCache() is null");
            return config;
        }
        try {
            // On any parse or fill exception the error is logged and a cache reload is requested,
            // so a later call can succeed. The settings built so far are still returned.
            GetAdsResponse.Ads ads = Model.parse(GetAdsResponse.Ads.class, adJson);
            if (ads.result != null) {
                for (GetAdsResponse.Ads.Result ad : ads.result) {
                    if (ad != null && ad.adUnit != null && placementId.equals(ad.adUnit.adUnitID)) {
                        adType = validateAdType(adType, placementId);
                        if (ad.adUnitItems != null && !ad.adUnitItems.isEmpty()) {
                            GetAdsResponse.Ads.Result.AdUnitItem serverItem = ad.adUnitItems.get(0);
                            applyAdSourceName(adType, serverItem.adSource, config);
                            resolveAdType(config);
                            fillAdSourceId(serverItem, config);
                            // The server's scheduling values are copied as-is into width, height,
                            // placement and priority.
                            config.width = serverItem.showMaxTimesPerDay;
                            config.height = serverItem.showInTimes;
                            config.placement = serverItem.showADOrder;
                            config.priority = serverItem.showEveryNDay;
                        }
                        return config;
                    }
                }
            }
        } catch (Exception e) {
            Log.wtfWithThrowable("AdUtils", "getNativeAdResult", new IllegalStateException("Get Native ad type failed. Result:'" + adJson + "'"));
            PeriodicCache.NativeAd.load();
        }
        return config;
    }

    public static void initLauncherAdItem() {
        AdConfig.defaultBuilder = new TripleIntBuilder().setFirst(R.layout.view_launcher_center_ad_item);
    }

    /**
     * Log ad type determined.
     */
    public static void logAdTypeDetermined() {
        Log.debug("AdUtils", "determineAdType(): fill end!");
    }

    /**
     * A null activity leaves activityRef null, which makes createAdapterForType return no adapter
     * for types 20 and 29 and fall back to the app open adapter for 30.
     */
    public AdManager(PFADInitParam param, Activity activity) {
        super(param);
        initParam = param;
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        // cache() makes initialization and fillInitParam run once. Later subscribers, such as
        // initAdAdapter2, get the stored completion instead of starting over.
        initSubscription = AdInitializer.initialize()
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromAction(this::fillInitParam))
                .cache();
        // Subscribing here starts initialization right away; disposable holds the subscription
        // until initAdAdapter2 or resetListeners disposes it.
        subscribeInit();
    }

    public final void releaseActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    @NonNull
    public PFAdViewResult showAdView(@NonNull ViewGroup container, @Nullable View customView) {
        if (adAdapter == null) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_NULL);
        }
        final PFAdViewResult result = adAdapter.buildView(container, customView);
        if (PFAdViewResult.ViewError.NO_ERROR == result.error) {
            adShown = true;
        } else if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
            pendingShow = true;
        }
        return result;
    }

    /**
     * resetListeners disposes any pending init or adapter creation first, so onAdapterCreated
     * cannot install an adapter after release. The listeners are cleared before the adapter is
     * destroyed.
     */
    public void release() {
        resetListeners();
        setAdListener(null);
        setAdCallback(null);
        if (adAdapter != null) {
            adAdapter.release();
            adAdapter.destroy();
            adAdapter = null;
        }
        releaseActivityRef();
    }

    /**
     * Passed to every adapter built in createAdapterForType; it turns adapter events into
     * adListener calls by ad type.
     */
    public final AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdImpression(String s) {
            PfCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Locks adImpressed, the same monitor that updateAdDisplayState uses, so
                    // setting the flag and deciding to reload do not interleave.
                    synchronized (adImpressed) {
                        adImpressed.set(true);
                        if (adListener != null) {
                            adListener.onAdImpression();
                        }
                    }
                }
            });
        }

        @Override
        public void onAdClosed(int i, String s) {
            // A closed ad is marked for reload on the next updateAdDisplayState.
            pendingShow = true;
            if (adListener != null) {
                adListener.onAdClosed(i);
            }
        }

        @Override
        public void onAdOpened() {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked(int i, String s) {
            PfCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(adListener != null) {
                        adListener.onAdClicked(i);
                    }
                }
            });
        }

        @Override
        public void onAdRequested(int adType, String placementId, int responseSilenceTime) {

        }

        @Override
        public void onAdLoadFailed(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes, boolean isNetworkError, String errorDescription) {
            Log.verbose("AdUtils", "onAdLoadFailed adType: " + adType +", placementId: " + placementId
                    + ", errorCode: " + errorDescription + " requestCount: " + pubSilenceTime
                    + ", fillCount: " + pubLoadFailTimes + " networkError: " + isNetworkError);
            PfCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Load failures caused by network errors are logged only and not passed to the
                    // listener.
                    if (!isNetworkError && adListener != null) {
                        adListener.onAdLoadFailed(adType);
                    }
                }
            });
        }

        @Override
        public void onAdLoaded(int i, String s, int pubSilenceTime, int pubLoadFailTimes) {
            PfCommon.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdLoaded(i);
                    }
                }
            });
        }
    };

    public void subscribeInit() {
        disposable = initSubscription.subscribe(AdManager::logAdTypeDetermined, ErrorHandler.DEFAULT);
    }

    public View getAdView(ViewGroup container, int layoutId) {
        return (adAdapter != null) ? adAdapter.inflateView(container, layoutId) : null;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public AdAdapter getAdAdapter() {
        return adAdapter;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Does nothing while a GDPR dialog is still needed. The old adapter is detached from its
     * listener here but kept until onAdapterCreated replaces it.
     */
    public void initAdAdapter2() {
        if (GDPRUtils.needsDialog()) {
            return;
        }
        if (adAdapter != null) {
            adAdapter.setListener(null);
        }

        Log.verbose("AdUtils", "initAdAdapter(): mADInitParam.pfAdUnitId = " + initParam.pfAdUnitId + " mAdType = " + adType);
        // Cancels the previous subscription, either the constructor's init or an earlier adapter
        // creation, so two creations do not both deliver an adapter.
        disposable.dispose();
        // andThen waits for the cached init, so getAdType reads the type set by fillInitParam.
        disposable = (Disposable) initSubscription
                .andThen(Single.fromCallable(this::getAdType))
                .flatMap(this::createAdapterForType)
                .subscribeWith(ProgressDialog.wrap(this::onAdapterCreated));
    }

    /**
     * Also true when the resolved type is 30 but the adapter has not been created yet, or when it
     * fell back to the app open adapter.
     */
    public boolean isInterstitialAd() {
        return (adAdapter instanceof InterstitialAdapter
                || 30 == adType);
    }

    public final Optional createNativeAdapter() {
        return Optional.of(new NativeAdAdapter(Globals.getAppContext(), initParam, adCallback));
    }

    /**
     * Builds an AppOpenAdAdapter; used for type 31 and for type 30 when no activity is available.
     */
    public final Optional createInterstitialAdapter() {
        return Optional.of(new AppOpenAdAdapter(Globals.getAppContext(), initParam, adCallback));
    }

    /**
     * 20 and 29 give a DefaultAdAdapter if the activity is still alive, otherwise absent. 26
     * builds the native adapter on the io scheduler and delivers it on the main thread. 30 needs
     * an activity. Any other value, such as 0, 21 or 28, gives absent.
     */
    public final SingleSource createAdapterForType(Integer adType) {
        final Activity activity = (activityRef != null) ? activityRef.get() : null;
        switch (adType) {
            case 20:
            case 29:
                break;
            case 26: {
                return Single.fromCallable(this::createNativeAdapter)
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread());
            }
            case 30: {
                if (activity != null) {
                    return Single.just(Optional.of(new InterstitialAdapter(activity, initParam, adCallback)));
                }
                // Without an activity, falls back to the app open adapter.
            }
            case 31: {
                return Single.fromCallable(this::createInterstitialAdapter)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
            }
            default: {
                return Single.just(Optional.absent());
            }
        }
        if (activity != null) {
            return Single.just(Optional.of(new DefaultAdAdapter(activity, initParam, adCallback)));
        }
        return Single.just(Optional.absent());
    }

    /**
     * An absent result keeps the current adapter. A different new instance replaces the old one,
     * which is released and destroyed first.
     */
    public final void onAdapterCreated(Optional optional) {
        if (optional.isPresent()) {
            if (adAdapter != null && adAdapter != optional.get()) {
                adAdapter.release();
                adAdapter.destroy();
            }
            adAdapter = (AdAdapter) optional.get();
            // Syncs the impressed flag with whether the new adapter is already shown.
            adImpressed.set(adAdapter.isShown());
        }
    }

    /**
     * Runs once on the main thread through the cached init. The resolved type lives in the
     * settings' limit field.
     */
    public final void fillInitParam() {
        final AdSlotSettings settings = buildAdConfig(initParam.pfAdUnitId);
        adType = settings.limit;
        initParam.nativeUnitId = settings.label;
        initParam.region = settings.type;
        initParam.interstitialUnitId = settings.source;
        initParam.openAdUnitId = settings.group;
        Log.verbose("AdUtils", "fillInitParamCompletable(): mADInitParam.pfAdUnitId = " + initParam.pfAdUnitId + " mAdType = " + adType);
        // Notified only after initParam holds the resolved unit ids.
        if (initCallback != null) {
            initCallback.onServerCallback();
        }
    }

    public void pauseAd() {
        if (adAdapter != null) {
            adAdapter.onPause();
        }
    }

    /**
     * Reloads when a loaded ad was shown and impressed, when it expired, or when pendingShow is
     * set. For example, after onAdClosed the ad reloads whether or not it is loaded. Otherwise, a
     * loaded ad that was not shown re-reports onAdLoaded, and a shown ad without an impression
     * reports onImpressionPending. Nothing happens for an ad that is not loaded and has no reload
     * condition.
     */
    public void updateAdDisplayState() {
        synchronized (adImpressed) {
            if (adAdapter != null) {
                if (adAdapter.isLoaded() && adShown && adImpressed.get() || adAdapter.isExpired() || pendingShow) {
                    // All three flags are cleared before load() so the new ad starts as not shown
                    // and not impressed.
                    adImpressed.set(false);
                    adShown = false;
                    pendingShow = false;
                    adAdapter.load();
                    setLoaded(false);
                } else if (adAdapter.isLoaded() && !adShown) {
                    if (adListener != null) {
                        adListener.onAdLoaded(adType);
                    }
                } else if (adAdapter.isLoaded() && adShown) {
                    if (!adImpressed.get()) {
                        if (adListener != null) {
                            adListener.onImpressionPending(adType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Disposing stops pending subscription callbacks, such as adapter installation, from arriving
     * after listeners are cleared.
     */
    public void resetListeners() {
        disposable.dispose();
        adListener = null;
        initCallback = null;
    }

    public void resumeAd() {
        if (adAdapter != null) {
            adAdapter.onResume();
        }
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The listener through which the adapter reports to this slot; release passes null to detach it. */
    public void setAdCallback(@Nullable com.lanroRel.AdManager.AdListener2 callback) {
        if (adAdapter != null) {
            adAdapter.setListener(callback);
        }
    }

    /**
     * Writes adShown directly, the flag that updateAdDisplayState uses to choose between reload,
     * re-reporting onAdLoaded and waiting for an impression.
     */
    public void setAdReady(boolean ready) {
        this.adShown = ready;
    }

    public void setInitCallback(ServerCallback callback) {
        initCallback = callback;
    }

    /**
     * Calling this calls showAd() on an app open adapter; it returns true only when that succeeds.
     * It marks the ad shown but not impressed, which is left to onAdImpression.
     */
    public boolean isNativeAdReady() {
        if (adAdapter instanceof AppOpenAdAdapter && ((AppOpenAdAdapter) adAdapter).showAd()) {
            adShown = true;
            return true;
        }
        return false;
    }

    /**
     * Requires a loaded interstitial, and showing it marks the ad both shown and impressed at
     * once.
     */
    public boolean isInterstitialReady() {
        if (adAdapter instanceof InterstitialAdapter && adAdapter.isLoaded() && ((InterstitialAdapter) adAdapter).showAd()) {
            adShown = true;
            adImpressed.set(true);
            return true;
        }
        return false;
    }
}
