/*
 * Builds the fixed ad setup for each placement. Static layout triples hold up to three layout
 * resources per placement, and each factory method combines a slot name, one of those triples and
 * a view binder into a PFADInitParam. The binder methods map native ad fields to view IDs. Three
 * resolver methods let a stored integer preference replace a caller's unit ID with a fixed string.
 * Factory methods that set a country code read it from LocaleUtils at call time.
 */
package com.torletro.youcammakeup.utility.ad;

import app.ads.BaseAdConfig;
import app.ads.LoadOptions;
import app.ads.TripleIntBuilder;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanroRel.PFADInitParam;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad slot parameters, native ad layouts and native ad view bindings.
 */
public class AdConfig extends BaseAdConfig {
    public static TripleIntBuilder defaultBuilder;
    public static final TripleIntBuilder
            launcherAdCardUnit,
            leaveAppBannerUnit,
            launcherNativeTileUnit,
            launcherTopBannerUnit,
            resultPageBannerUnit,
            photoPickerUnit;

    static {
        // Each builder holds layout resources in first, second and third position, and the factory
        // methods below pass them to setLayouts. This tile unit, like the ad card unit, sets only
        // the first two.
        launcherNativeTileUnit = new TripleIntBuilder()
                .setFirst(R.layout.view_launcher_native_ad_tile_item)
                .setSecond(R.layout.view_launcher_native_ad_tile_google_item);

        resultPageBannerUnit = new TripleIntBuilder()
                .setFirst(R.layout.view_ad_unit_item)
                .setSecond(R.layout.view_ad_google_item)
                .setThird(R.layout.view_result_page_banner_item);

        leaveAppBannerUnit = new TripleIntBuilder()
                .setFirst(R.layout.view_ad_unit_item_leave)
                .setSecond(R.layout.view_ad_google_item_leave)
                .setThird(R.layout.view_back_key_banner_ad_item);

        // The photo picker unit sets only the second and third layouts and leaves the first unset.
        photoPickerUnit = new TripleIntBuilder()
                .setSecond(R.layout.view_picker_native_ad_google_item)
                .setThird(R.layout.view_picker_banner_ad);

        launcherTopBannerUnit = new TripleIntBuilder()
                .setFirst(R.layout.view_launcher_top_banner_ad_item)
                .setSecond(R.layout.view_launcher_top_banner_ad)
                .setThird(R.layout.view_launcher_top_banner_ad_banner_item);

        launcherAdCardUnit = new TripleIntBuilder()
                .setFirst(R.layout.view_launcher_ad_card_item)
                .setSecond(R.layout.view_launcher_ad_card);
    }

    /**
     * Plain holder for one slot's descriptive settings. All fields are public and mutable, strings
     * start as null, and the integers start at zero except limit.
     */
    public static class AdSlotSettings {
        public String name;
        public String label;
        public String type;
        public String group;
        public String source;
        public String placement;

        public int width;
        public int height;
        public int priority;
        /**
         * Starts at 20 in every new instance unless a caller overwrites it.
         */
        public int limit = 20;
    }

    public interface ServerCallback {
        void onServerCallback();
    }

    /**
     * Atomic, so a value written by setLoaded on one thread is seen by readers on another without
     * extra locking.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public AdConfig(PFADInitParam param) {
        super(param);
    }

    public void setLoaded(boolean loaded) { this.loaded.set(loaded); }

    /**
     * Launcher top banner slot: native and banner ads with country targeting, sized as a medium
     * rectangle, using the general native binder. The country code is read each time this runs, so
     * a locale change shows up on the next call.
     */
    public static PFADInitParam launcherBannerParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_launcher_banner_ad4")
                .setLayouts(launcherTopBannerUnit)
                .setNativeAdEnabled(true)
                .setCountryTargetingEnabled(true)
                .setBannerAdEnabled(true)
                .setViewBinder(createNativeAdBinder())
                .setCountryCode(LocaleUtils.getCountryCode())
                .setSize(PFADInitParam.BannerSize.MEDIUM_RECTANGLE);
    }

    /**
     * Differs from the launcher slot in its layouts and in a binder that maps no body or image
     * view.
     */
    public static PFADInitParam leaveAppParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_leaveapp_ad7")
                .setLayouts(leaveAppBannerUnit)
                .setNativeAdEnabled(true)
                .setBannerAdEnabled(true)
                .setViewBinder(createLeaveAppNativeBinder())
                .setCountryCode(LocaleUtils.getCountryCode())
                .setCountryTargetingEnabled(true)
                .setSize(PFADInitParam.BannerSize.MEDIUM_RECTANGLE);
    }

    /**
     * The only slot here that enables video ads, paired with the binder that adds a video view ID.
     * It sets no country code and no country targeting.
     */
    public static PFADInitParam resultPageParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_result_page_ad8")
                .setLayouts(resultPageBannerUnit)
                .setNativeAdEnabled(true)
                .setVideoAdEnabled(true)
                .setBannerAdEnabled(true)
                .setViewBinder(createResultPageNativeBinder())
                .setSize(PFADInitParam.BannerSize.MEDIUM_RECTANGLE);
    }

    /**
     * The interstitial and open-ad params only name the slot, so layouts, binder and size stay at
     * whatever PFADInitParam.create() gives.
     */
    public static PFADInitParam resultPageInterstitialParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_result_page_interstitial_ad3");
    }

    public static PFADInitParam liveCamInterstitialParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_live_cam_interstitial_ad3");
    }

    public static PFADInitParam openAdParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_open_ad_ad1");
    }

    /**
     * Uses an adaptive banner size and passes the caller's index through setIndex, so separate
     * calls can carry different index values for the same slot.
     */
    public static PFADInitParam photoPickerParams(int index) {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_photopicker_ad7")
                .setLayouts(photoPickerUnit)
                .setNativeAdEnabled(true)
                .setCountryTargetingEnabled(true)
                .setViewBinder(createPhotoPickerNativeBinder())
                .setCountryCode(LocaleUtils.getCountryCode())
                .setSize(PFADInitParam.BannerSize.ADAPTIVE)
                .setIndex(index);
    }

    public static PFADInitParam photoPickerInterstitialParams() {
        return PFADInitParam.create()
                .setAdSlot("ymk_android_photopicker_interstitial_ad1");
    }

    /**
     * Returns defaultUnitId unless the FORCE_BANNER_MEDIATION_SOURCE preference, read with 0 as
     * its default, is 11, 13 or 14. All three of those cases return the same fixed string. For
     * example, a stored 13 yields that string, while 0 or 12 falls to default and returns
     * defaultUnitId unchanged, including null if null was passed.
     */
    public static String resolveBannerUnitId(String defaultUnitId) {
        String id = defaultUnitId;
        int  banner_source = PreferenceHelper.readIntChecked("FORCE_BANNER_MEDIATION_SOURCE", 0);
        switch (banner_source) {
            case 11:
                id = "YOUR_BANNER_MEDIATION_AD_UNIT_ID";
                break;
            case 13:
                id = "YOUR_BANNER_MEDIATION_AD_UNIT_ID";
                break;
            case 14:
                id = "YOUR_BANNER_MEDIATION_AD_UNIT_ID";
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Same pattern for the AdMob preference: 2 or 5 replace the ID, and any other value, including
     * the default 0, keeps defaultUnitId.
     */
    public static String resolveAdmobMediationId (String defaultUnitId) {
        String id = defaultUnitId;
        int admob_source = PreferenceHelper.readIntChecked("FORCE_ADMOB_MEDIATION_SOURCE", 0);
        switch (admob_source) {
            case 2:
                id = "YOUR_ADMOB_MEDIATION_AD_UNIT_ID";
                break;
            case 5:
                id = "YOUR_ADMOB_MEDIATION_AD_UNIT_ID";
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Only a stored value of exactly 21 swaps in the fixed unit ID; every other value returns
     * defaultUnitId.
     */
    public static String resolveInterstitialUnitId(String defaultUnitId) {
        return 21 == PreferenceHelper.readIntChecked("FORCE_INTERSTITIAL_MEDIATION_SOURCE", 0)
                ? "ca-app-pub-3940256099942544/1033173712" : defaultUnitId;
    }

    /**
     * General binder: maps the icon, title, body, image, call-to-action and AdChoices views, plus
     * the ad view and media container IDs passed through setVersion and setDepth.
     */
    public static LoadOptions createNativeAdBinder() {
        return new LoadOptions()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setBodyId(R.id.native_ad_body)
                .setImageId(R.id.native_ad_image)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setVersion(R.id.nativeAdView)
                .setDepth(R.id.native_ad_media_container);
    }

    /**
     * Same mappings as the general binder plus the video view ID, matching the video-enabled
     * result page slot.
     */
    public static LoadOptions createResultPageNativeBinder() {
        return new LoadOptions()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setBodyId(R.id.native_ad_body)
                .setImageId(R.id.native_ad_image)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setVersion(R.id.nativeAdView)
                .setVideoId(R.id.native_ad_video)
                .setDepth(R.id.native_ad_media_container);
    }

    /**
     * Maps no body or image view, so leave-app layouts need only the icon, title, call-to-action,
     * AdChoices, ad view and media container IDs.
     */
    public static LoadOptions createLeaveAppNativeBinder() {
        return new LoadOptions()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setVersion(R.id.nativeAdView)
                .setDepth(R.id.native_ad_media_container);
    }

    /**
     * Includes the body view but no image view. The setters run in a different order from the
     * other binders but set the same kinds of fields.
     */
    public static LoadOptions createPhotoPickerNativeBinder() {
        return new LoadOptions()
                .setIconId(R.id.native_ad_icon)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setBodyId(R.id.native_ad_body)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setTitleId(R.id.native_ad_title)
                .setVersion(R.id.nativeAdView)
                .setDepth(R.id.native_ad_media_container);
    }
}
