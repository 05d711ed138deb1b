package com.lanroRel;

import androidx.annotation.NonNull;

import app.ads.LoadOptions;
import app.ads.TripleIntBuilder;

public class PFADInitParam {
    @NonNull
    public String appId = "";
    @NonNull
    public String placement = "";
    public boolean testAds;
    public boolean forChild;

    public boolean muted;
    @NonNull
    public String userAgent = "";

    @NonNull
    public TripleIntBuilder targeting = new TripleIntBuilder();
    public boolean debugMode;
    @NonNull
    public LoadOptions settings = new LoadOptions();

    public boolean autoLoad = false;
    //session id
    @NonNull
    public String sessionId = "";

    /** The banner unit id (AdManager.fillInitParam), which BannerMediateAdapter loads. */
    @NonNull
    public String region = "";
    /**
     * Defaults to BANNER when setSize is never called.
     */
    @NonNull
    public BannerSize size = BannerSize.BANNER;
    @NonNull
    public String locale = "";
    @NonNull
    public String sdkVersion = "";
    public int retryCount = 0;

    public enum BannerSize {
        BANNER, LARGE_BANNER, MEDIUM_RECTANGLE, FULL_BANNER,
        LEADERBOARD, SMART_BANNER, ADAPTIVE;

        /**
         * Builds a new array on each call in declaration order, so a caller may change the result
         * without affecting others.
         */
        public static BannerSize[] allValues() {
            return new BannerSize[]{
                    BANNER,
                    LARGE_BANNER,
                    MEDIUM_RECTANGLE,
                    FULL_BANNER,
                    LEADERBOARD,
                    SMART_BANNER,
                    ADAPTIVE
            };
        }
    }


    /**
     * Returns a new instance with all defaults; nothing is shared between calls.
     */
    public static PFADInitParam create() {
        return new PFADInitParam();
    }

    /** The app's name of the ad slot, and the unit ids that the server's ad settings give it per format. */
    public String pfAdUnitId = "";
    public String nativeUnitId = "";
    public String interstitialUnitId = "";
    public String openAdUnitId = "";

    public PFADInitParam setAdSlot(@NonNull String adSlot) {
        this.pfAdUnitId = adSlot;
        return this;
    }

    public PFADInitParam setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public PFADInitParam setSize(@NonNull BannerSize type) {
        this.size = type;
        return this;
    }

    public PFADInitParam setTestAds(boolean testAds) {
        this.testAds = testAds;
        return this;
    }

    public PFADInitParam setUserAgent(@NonNull String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public PFADInitParam setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public PFADInitParam setForChild(boolean forChild) {
        this.forChild = forChild;
        return this;
    }


    public PFADInitParam setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    /**
     * Writes the appId field, so the ad unit id and appId are one value.
     */
    public PFADInitParam setAdUnitId(@NonNull String adUnitId) {
        this.appId = adUnitId;
        return this;
    }

    /**
     * Replaces the shared default instance; the object passed in is kept by reference, not copied.
     */
    public PFADInitParam setTargeting(@NonNull TripleIntBuilder targeting) {
        this.targeting = targeting;
        return this;
    }

    /**
     * setTargeting under AdConfig's name: the TripleIntBuilder holds the native, Google-native and
     * banner layouts (BannerMediateAdapter inflates targeting.third).
     */
    public PFADInitParam setLayouts(@NonNull TripleIntBuilder layouts) {
        return setTargeting(layouts);
    }


    /** AdConfig's names: the view binder is the settings (the adapters read the view ids from them), the banner size is the size. */
    public PFADInitParam setViewBinder(@NonNull LoadOptions viewBinder) {
        return setSettings(viewBinder);
    }

    public PFADInitParam setSettings(@NonNull LoadOptions settings) {
        this.settings = settings;
        return this;
    }

    /** The formats and targeting an ad slot asks for, as AdConfig sets them. */
    public boolean nativeAdEnabled;
    public boolean bannerAdEnabled;
    public boolean videoAdEnabled;
    public boolean countryTargetingEnabled;
    @NonNull
    public String countryCode = "";

    public PFADInitParam setNativeAdEnabled(boolean enabled) {
        this.nativeAdEnabled = enabled;
        return this;
    }

    public PFADInitParam setBannerAdEnabled(boolean enabled) {
        this.bannerAdEnabled = enabled;
        return this;
    }

    public PFADInitParam setVideoAdEnabled(boolean enabled) {
        this.videoAdEnabled = enabled;
        return this;
    }

    public PFADInitParam setCountryTargetingEnabled(boolean enabled) {
        this.countryTargetingEnabled = enabled;
        return this;
    }

    public PFADInitParam setCountryCode(@NonNull String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    /** Which of several ads of one slot this is (the photo picker's ads). */
    public int index;

    public PFADInitParam setIndex(int index) {
        this.index = index;
        return this;
    }
}
