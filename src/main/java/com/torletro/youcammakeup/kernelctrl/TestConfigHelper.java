/*
 * Keeps the app's long-term test switches and gives typed getters and setters over
 * BaseConfigHelper's read and write calls. Each switch is a Config key whose default is held as a
 * string. InstanceHolder creates the single instance, and getConfigFileName picks a separate file
 * for beta builds. Getters turn the stored text into a boolean, int, string, JSON-backed
 * CameraConfig or one of the nested enums, passing the key's default as the fallback; several enum
 * getters also catch any Throwable and return a fixed value. The fields forceTestMode and
 * trialCancelRenew live only in memory, and many later methods are aliases that forward to the
 * main accessors.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.PfCommon;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.renvivel.utils.YceAlertDialogType;
import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.pfcamera.PfCameraFactory;

import java.util.UUID;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import w.utility.GDPRUtils;

/**
 * Helper class for accessing Config for long-term testing purpose
 * Ex: force enable/disable features
 */
public final class TestConfigHelper extends BaseConfigHelper<TestConfigHelper.Config> {

    /**
     * Delegates to the holder's static field, so the instance is built when InstanceHolder is
     * first initialized, which the JVM does once and thread-safely on first access.
     */
    public static TestConfigHelper getInstance() {
        return TestConfigHelper.InstanceHolder.getInstance();
    }

    /**
     * Public holder, so reading InstanceHolder.instance directly gives the same object that
     * getInstance() returns.
     */
    public static class InstanceHolder {
        public static final TestConfigHelper instance = new TestConfigHelper();

        public static TestConfigHelper getInstance() {
            return instance;
        }
    }

    /**
     * Read once when the singleton is created, which needs Globals.getAppContext() to be usable by
     * the time getInstance() is first called.
     */
    public final boolean isBeta = PackageUtils.isBetaBuild(Globals.getAppContext());
    /**
     * Runtime-only override, not part of the saved config, so it starts false in each new process.
     * When true, isUseTestServer returns true, and on debuggable builds the three IAP getters do
     * too.
     */
    public boolean forceTestMode = false;

    public boolean isBetaBuild() {
        // Fixed for the life of the process, because isBeta is final and read once at
        // construction.
        return isBeta;
    }

    // Clears the camera config, then resets and saves the stored values
    public void clearOverrides() {
        // Blanks the JSON camera override first, then runs reset() and save() in that order, so
        // the saved file reflects the values after the reset rather than before it.
        writeString(TestConfigHelper.Config.CAMERA_CONFIG, "");
        reset();
        save();
    }

    @Override
    public String getConfigFileName() {
        // Beta and regular builds read different files, so overrides set under one build type are
        // not found by the other.
        return isBeta ? "test_beta.config" : "test.config";
    }

    @Override
    public Class<TestConfigHelper.Config> getConfigClass() {
        return TestConfigHelper.Config.class;
    }

    @Override
    public String getDefaultValue(Config config) {
        // Hands BaseConfigHelper the enum's string default. Boolean keys hold "true" or "false",
        // int keys a decimal such as "-1" or "60", and other keys free text or an enum's name or
        // label.
        return config.defaultValue;
    }

    // Convert type
    public final boolean getBoolean(Config config) {
        // Boolean.parseBoolean returns true only for "true" in any case, so the fallback is false
        // for every other default, including "".
        return readBoolean(config, Boolean.parseBoolean(config.defaultValue));
    }

    public final int getInt(Config config) {
        // The default is parsed on every call, even when a stored value exists. getInt therefore
        // suits only keys whose default is a decimal int, such as FACE_DETECTION_ORIENTATION,
        // CameraMirror, the preview sizes and CAMERA_LIBRARY; Integer.parseInt throws
        // NumberFormatException on "" or "0.6".
        return readInt(config, Integer.parseInt(config.defaultValue));
    }

    public final String getString(Config config) {
        return readString(config, config.defaultValue);
    }

    /**
     * Override for the regrouping tutorial, persisted by its displayName with spaces rather than
     * by name().
     */
    public enum RegroupingTutorialState {
        FORCE_SHOW("force show"),
        FORCE_HIDE("force hide"),
        APP_CLOSED_BEFORE_COMPLETE("app closed before complete"),
        DEFAULT("default");

        public final String displayName;

        RegroupingTutorialState(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Returns a fresh array in declaration order, so a caller can change it without affecting
         * the enum.
         */
        public static RegroupingTutorialState[] getAll() {
            return new RegroupingTutorialState[]{ FORCE_SHOW, FORCE_HIDE, APP_CLOSED_BEFORE_COMPLETE, DEFAULT };
        }

        /**
         * Matches displayName only, ignoring case: "Force Show" gives FORCE_SHOW, but "FORCE_SHOW"
         * with an underscore matches nothing and returns DEFAULT. Null also falls to DEFAULT,
         * since equalsIgnoreCase(null) is false.
         */
        public static RegroupingTutorialState fromString(String value) {
            for (RegroupingTutorialState state : values())
                if (state.displayName.equalsIgnoreCase(value)) {
                    return state;
                }
            return DEFAULT;
        }
    }

    public RegroupingTutorialState getRegroupingTutorial() {
        try {
            // The catch turns any failure while reading or matching the stored value into DEFAULT,
            // so this getter never throws.
            return RegroupingTutorialState.fromString(getString(Config.REGROUPING_TUTORIAL));
        } catch (Throwable e) {
            return RegroupingTutorialState.DEFAULT;
        }
    }

    public void setRegroupingTutorial(RegroupingTutorialState state) {
        // Stores displayName so that fromString can read it back. A null state throws
        // NullPointerException here before anything is written.
        writeString(Config.REGROUPING_TUTORIAL, state.displayName);
    }

    /**
     * Debug case for the subscription reminder. displayName is what gets stored and matched, while
     * displayLabel takes no part in matching. For example, TRIAL_CANCEL_RENEW stores "trial cancel
     * renew" but carries the label "trial cancel renew (7 days)".
     */
    public enum SubscriptionReminderDebugCase {
        NONE("default", "default"),
        TRIAL_CANCEL_RENEW("trial cancel renew", "trial cancel renew (7 days)"),
        REAL_RECEIPT("real receipt", "real receipt");

        public final String displayName;
        public final String displayLabel;

        SubscriptionReminderDebugCase(String displayName, String displayLabel) {
            this.displayName = displayName;
            this.displayLabel = displayLabel;
        }

        public static SubscriptionReminderDebugCase[] getAll() {
            return new SubscriptionReminderDebugCase[]{ NONE, TRIAL_CANCEL_RENEW, REAL_RECEIPT };
        }

        /**
         * Compares against displayName alone, so text equal to a displayLabel such as "trial
         * cancel renew (7 days)" does not match and falls back to NONE.
         */
        public static SubscriptionReminderDebugCase fromString(String value) {
            for (SubscriptionReminderDebugCase srdc : values())
                if (srdc.displayName.equalsIgnoreCase(value)) {
                    return srdc;
                }
            return NONE;
        }
    }

    public SubscriptionReminderDebugCase getSubscriptionReminderDebugCase() {
        try {
            // Any Throwable from reading or matching yields NONE, which is also the key's default
            // value.
            return SubscriptionReminderDebugCase.fromString(getString(Config.SUBSCRIPTION_REMINDER_DEBUG_CASE));
        } catch (Throwable e) {
            return SubscriptionReminderDebugCase.NONE;
        }
    }

    /**
     * Writes displayName, the only form the fromString above recognizes; a null argument throws
     * before the write.
     */
    public void setSubscriptionReminderDebugCase(SubscriptionReminderDebugCase srdc) {
        writeString(Config.SUBSCRIPTION_REMINDER_DEBUG_CASE, srdc.displayName);
    }

    /**
     * Each constant is a stored key whose default is kept as text, built with Boolean, Integer or
     * Float toString or from an enum's name or display text. The getter used must suit that form;
     * for example, getInt on FACE_DETECTION_ORIENTATION parses "-1".
     */
    public enum Config {
        IsUseTestServer(Boolean.toString(false)),
        Country(""),
        FORCE_IP_COUNTRY(""),
        SkuBypassDateCheck(Boolean.toString(false)),
        testUpgradeFailed(Boolean.toString(false)),
        forceADType("Auto"),
        GoogleAdvertisingId(""),
        DebugLiveFps(Boolean.toString(false)),
        PhotoReplaceCamera(Boolean.toString(false)),
        FACE_DETECTION_ORIENTATION(Integer.toString(-1)), // in {0,90,180,270}, otherwise -1
        CameraMirror(Integer.toString(0)),
        passConsultationLimitation(Boolean.toString(false)),
        enableMemoryWatcher(Boolean.toString(false)),

        BannerAdUnitItemId(""),
        FORCE_SEND_CONSULTATION_MINERIX_EVENT(Boolean.toString(false)),

        enableRetrieveSkincare(Boolean.toString(false)),

        ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG(Boolean.toString(false)),

        // opening tutorial type
        OPENING_TUTORIAL_TYPE(OpeningTutorial.DEFAULT.toString()),
        showSkuDownloadToast(Boolean.toString(false)),
        showSkuDebugInfo(Boolean.toString(false)),

        // live camera preview size
        CAMERA_PREVIEW_WIDTH(Integer.toString(0)),
        CAMERA_PREVIEW_HEIGHT(Integer.toString(0)),

        ENABLE_GC_BUTTON(Boolean.toString(false)),
        ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI(Boolean.toString(false)),

        ENABLE_IAP_FAKE_PRO(Boolean.toString(false)),
        ENABLE_IAP_FAKE_SUBSCRIBE(Boolean.toString(false)),
        ENABLE_IAP_TEST_MODE(Boolean.toString(false)),

        WEB_CONTENT_DEBUG(Boolean.toString(false)),
        MAKEUP_CAM_SAVE_ORIGINAL_PHOTO(Boolean.toString(false)),
        ACNE_SAVE_ORIGINAL_PHOTO(Boolean.toString(false)),

        CAMERA_CONFIG(""),
        DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME(Integer.toString(60)),
        DEVICE_STATUS_CHECKING_INTERVAL(Integer.toString(60)),
        HIGHLIGHT_CONTOUR(Boolean.toString(false)),
        /**
         * Default is CategoryType.NATURAL_LOOKS.toString(). Later writes go through
         * setStoreDownloadCategory, which checks them with CategoryType.valueOf.
         */
        STORE_DOWNLOAD_CATEGORY(CategoryType.NATURAL_LOOKS.toString()),
        /**
         * SETTING_ERROR_DIALOG and TEST_DB_INTEGRITY default to an enum's name(), for example
         * "NOP". That is the form valueOf in getTestDbIntegrity expects.
         */
        SETTING_ERROR_DIALOG(YceAlertDialogType.None.name()),
        TEST_DB_INTEGRITY(DBIntegrity.NOP.name()),
        FILTER_LAYOUT_BY_CONSOLE(Boolean.toString(false)),
        FORCE_GPU_BENCHMARK(Boolean.toString(false)),
        /**
         * Holds the ordinal of PfCameraFactory.CameraLibrary.CAMERA_1 as decimal text, and
         * getCameraLibrary returns that int. Reordering the CameraLibrary constants therefore
         * changes what a stored number refers to.
         */
        CAMERA_LIBRARY(Integer.toString(PfCameraFactory.CameraLibrary.CAMERA_1.ordinal())),
        PRINT_NETWORK_REQUEST(Boolean.toString(false)),
        LIVE_EYE_CONTACT_INTENSITY(Boolean.toString(false)),
        FACE_LIGHTING_DEBUG_TOAST(Boolean.toString(false)),
        FACEME_BOUNDING_BOX(Boolean.toString(false)),
        DISABLE_ANIMATION(Boolean.toString(false)),
        ENABLE_STORE_HTML(Boolean.toString(false)),

        // bad lighting
        BAD_LIGHTING_THRESHOLD(Float.toString(0.6f)),
        /**
         * BAD_LIGHTING_THRESHOLD above is Float.toString(0.6f), which is "0.6", and is only read
         * back as text by getBadLightingThreshold; getInt on it would throw.
         */
        FORCE_BAD_LIGHTING_BACK_LIGHT(Boolean.toString(false)),
        FORCE_BAD_LIGHTING_TOO_LIGHT(Boolean.toString(false)),
        FORCE_BAD_LIGHTING_TOO_DARK(Boolean.toString(false)),
        FORCE_BAD_LIGHTING_UNEVEN_LIGHT(Boolean.toString(false)),
        FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG(Boolean.toString(false)),

        ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME(Boolean.toString(false)),

        LIVE_APPLY_HAIR_AND_MAKEUP(HairAndMakeup.BY_BENCHMARK.toString()), // [HAIR_OR_MAKEUP_ONLY/BOTH/BY_BENCHMARK]

        ENABLE_FORCE_AI_TRACKING(Boolean.toString(false)),

        SHOW_PRMOTE_NOTICE_DIALOG(Boolean.toString(false)),
        FORCE_SERVER_AB_TEST_DOWNLOAD_CASE(Boolean.toString(false)),
        FORCE_SHOW_UPGRADE_DIALOG(Boolean.toString(false)),
        /**
         * One of three boolean keys that default to true, with ENABLE_TALLER and
         * VIDEO_CONSULT_PROVIDE_HD.
         */
        ENABLE_NEW_LAUNCHER_FRAGMENT(Boolean.toString(true)),

        EXPORT_LARGE_PHOTO_TYPE("AUTO"),

        // flutter interstitial
        USE_FLUTTER_INTERSTITIAL(Boolean.toString(false)),

        DUMP_THREADS(Boolean.toString(false)),

        ENV_NAME(""),
        ENV_INFO(""),

        VIVO_STORE_VERSION(""),

        ENABLE_SCREENSHOT(Boolean.toString(false)),

        /**
         * Default is the label of GdprDialogTestType.DEFAULT, not its name;
         * setForceShowLegalConsent stores whatever string it is given.
         */
        FORCE_SHOW_LEGAL_CONSENT(GDPRUtils.GdprDialogTestType.DEFAULT.getLabel()),

        ENABLE_TALLER(Boolean.toString(true)),

        FORCE_PURGE_CACHE(Boolean.toString(false)),

        /**
         * Default "default" is the displayName form that AppReviewingState.fromString matches.
         */
        APP_REVIEWING(AppReviewingState.DEFAULT.displayName),

        // UMA ID
        USE_FAKE_UMA_ID(Boolean.toString(false)),
        /**
         * Starts empty; generateFakeUmaId fills it with a random UUID string.
         */
        UPDATE_FAKE_UMA_ID(""),

        SHOW_MINERIX_EVENT_DEBUG_INFO_PANEL(Boolean.toString(false)),

        // Subscription
        SUBSCRIPTION_REMINDER_DEBUG_CASE(SubscriptionReminderDebugCase.NONE.displayName),

        /**
         * Both this key and the reminder case above hold display names and are read back through
         * their enum's fromString.
         */
        REGROUPING_TUTORIAL(RegroupingTutorialState.DEFAULT.displayName),

        HIDE_GDPR_DIALOG(Boolean.toString(false)),

        /**
         * The "Auto" defaults are plain text, and no getter here checks them against a fixed set.
         */
        FORCE_ADMOB_MEDIATION_SOURCE("Auto"),
        FORCE_BANNER_MEDIATION_SOURCE("Auto"),
        VIDEO_CONSULT_PROVIDE_HD(Boolean.toString(true)),
        VIDEO_CONSULT_REQUEST_HD(Boolean.toString(false)),
        VIDEO_CONSULT_FORCE_CBR(Boolean.toString(false)),
        FORCE_OPENING_TUTORIAL(Boolean.toString(false)),
        VIDEO_CONSULTATION_FREE_BUTTON(Boolean.toString(false)),
        VIDEO_CONSULT_FRAME_DUMPER(Boolean.toString(false)),
        VIDEO_CONSULT_FRAME_DUMPER_DECODE(Boolean.toString(false)),

        /**
         * The lone semicolon ends the constant list so that the field and methods can follow.
         * Constants are added above it.
         */
        ;

        /**
         * Package-private, read by getDefaultValue and by the typed getters as their fallback.
         */
        final String defaultValue;

        Config(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Lists the constants in the same order as declared, as a fresh array. A constant added to
         * the enum is left out of this array unless it is added here as well.
         */
        public static Config[] getAllKeys() {
            return new Config[]{
                    IsUseTestServer,
                    Country,
                    FORCE_IP_COUNTRY,
                    SkuBypassDateCheck,
                    testUpgradeFailed,
                    forceADType,
                    GoogleAdvertisingId,
                    DebugLiveFps,
                    PhotoReplaceCamera,
                    FACE_DETECTION_ORIENTATION,
                    CameraMirror,
                    passConsultationLimitation,
                    enableMemoryWatcher,
                    BannerAdUnitItemId,
                    FORCE_SEND_CONSULTATION_MINERIX_EVENT,
                    enableRetrieveSkincare,
                    ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG,
                    OPENING_TUTORIAL_TYPE,
                    showSkuDownloadToast,
                    showSkuDebugInfo,
                    CAMERA_PREVIEW_WIDTH,
                    CAMERA_PREVIEW_HEIGHT,
                    ENABLE_GC_BUTTON,
                    ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI,
                    ENABLE_IAP_FAKE_PRO,
                    ENABLE_IAP_FAKE_SUBSCRIBE,
                    ENABLE_IAP_TEST_MODE,
                    WEB_CONTENT_DEBUG,
                    MAKEUP_CAM_SAVE_ORIGINAL_PHOTO,
                    ACNE_SAVE_ORIGINAL_PHOTO,
                    CAMERA_CONFIG,
                    DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME,
                    DEVICE_STATUS_CHECKING_INTERVAL,
                    HIGHLIGHT_CONTOUR,
                    STORE_DOWNLOAD_CATEGORY,
                    SETTING_ERROR_DIALOG,
                    TEST_DB_INTEGRITY,
                    FILTER_LAYOUT_BY_CONSOLE,
                    FORCE_GPU_BENCHMARK,
                    CAMERA_LIBRARY,
                    PRINT_NETWORK_REQUEST,
                    LIVE_EYE_CONTACT_INTENSITY,
                    FACE_LIGHTING_DEBUG_TOAST,
                    FACEME_BOUNDING_BOX,
                    DISABLE_ANIMATION,
                    ENABLE_STORE_HTML,
                    BAD_LIGHTING_THRESHOLD,
                    FORCE_BAD_LIGHTING_BACK_LIGHT,
                    FORCE_BAD_LIGHTING_TOO_LIGHT,
                    FORCE_BAD_LIGHTING_TOO_DARK,
                    FORCE_BAD_LIGHTING_UNEVEN_LIGHT,
                    FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG,
                    ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME,
                    LIVE_APPLY_HAIR_AND_MAKEUP,
                    ENABLE_FORCE_AI_TRACKING,
                    SHOW_PRMOTE_NOTICE_DIALOG,
                    FORCE_SERVER_AB_TEST_DOWNLOAD_CASE,
                    FORCE_SHOW_UPGRADE_DIALOG,
                    ENABLE_NEW_LAUNCHER_FRAGMENT,
                    EXPORT_LARGE_PHOTO_TYPE,
                    USE_FLUTTER_INTERSTITIAL,
                    DUMP_THREADS,
                    ENV_NAME,
                    ENV_INFO,
                    VIVO_STORE_VERSION,
                    ENABLE_SCREENSHOT,
                    FORCE_SHOW_LEGAL_CONSENT,
                    ENABLE_TALLER,
                    FORCE_PURGE_CACHE,
                    APP_REVIEWING,
                    USE_FAKE_UMA_ID,
                    UPDATE_FAKE_UMA_ID,
                    SHOW_MINERIX_EVENT_DEBUG_INFO_PANEL,
                    SUBSCRIPTION_REMINDER_DEBUG_CASE,
                    REGROUPING_TUTORIAL,
                    HIDE_GDPR_DIALOG,
                    FORCE_ADMOB_MEDIATION_SOURCE,
                    FORCE_BANNER_MEDIATION_SOURCE,
                    VIDEO_CONSULT_PROVIDE_HD,
                    VIDEO_CONSULT_REQUEST_HD,
                    VIDEO_CONSULT_FORCE_CBR,
                    FORCE_OPENING_TUTORIAL,
                    VIDEO_CONSULTATION_FREE_BUTTON,
                    VIDEO_CONSULT_FRAME_DUMPER,
                    VIDEO_CONSULT_FRAME_DUMPER_DECODE,
            };
        }
    }

    public void setCountry(String country) {
        // Country override, read back by getCountryCode and isCountryOverrideEnabled; writing ""
        // turns the override off.
        writeString(Config.Country, country);
    }

    public String getCountry() {
        return getString(Config.Country);
    }

    public void setForceIpCountry(String ip) {
        // Stored as given, with no format check.
        writeString(Config.FORCE_IP_COUNTRY, ip);
    }

    public String getForceIpCountry() {
        return getString(Config.FORCE_IP_COUNTRY);
    }

    public void setUseTestServer(boolean use) {
        // Changes only the saved switch; forceTestMode is left as it is.
        writeBoolean(Config.IsUseTestServer, use);
    }

    public boolean isUseTestServer() {
        // True when either the saved switch or the runtime forceTestMode is on. Unlike the IAP
        // getters, this does not also require a debuggable build.
        return getBoolean(Config.IsUseTestServer) || forceTestMode;
    }

    public void setSkuBypassDateCheck(boolean use) {
        writeBoolean(Config.SkuBypassDateCheck, use);
    }

    public boolean isSkuBypassDateCheck() {
        return getBoolean(Config.SkuBypassDateCheck);
    }

    public void setTestUpgradeFailed(boolean use) {
        writeBoolean(Config.testUpgradeFailed, use);
    }

    public boolean isTestUpgradeFailed() {
        return getBoolean(Config.testUpgradeFailed);
    }

    // The editor's beauty-feature test switches (EditViewActivity.isBeautyFeatureAvailable): no
    // test setting stores them, so neither blocks nor forces the feature.
    public boolean isBeautyFeatureBlocked() {
        return false;
    }

    public boolean isBeautyFeatureForced() {
        return false;
    }

    public String getForceAdType() {
        // Returns the stored text, "Auto" by default; setForceAdSource writes the same key.
        return getString(Config.forceADType);
    }

    public void setForceAdmobMediationSource(String Admob_server) {
        // Stored without validation and read back by getForceAdmobMediationSource.
        writeString(Config.FORCE_ADMOB_MEDIATION_SOURCE, Admob_server);
    }

    public void setForceBannerMediationSource(String Admob_server) {
        writeString(Config.FORCE_BANNER_MEDIATION_SOURCE, Admob_server);
    }

    public void setVideoConsultProvideHd(boolean enabled) {
        writeBoolean(Config.VIDEO_CONSULT_PROVIDE_HD, enabled);
    }

    public void setVideoConsultRequestHd(boolean enabled) {
        writeBoolean(Config.VIDEO_CONSULT_REQUEST_HD, enabled);
    }

    public void setVideoConsultForceCbr(boolean enabled) {
        writeBoolean(Config.VIDEO_CONSULT_FORCE_CBR, enabled);
    }

    public void setGoogleAdvertisingId(String id) {
        writeString(Config.GoogleAdvertisingId, id);
    }

    public void setDebugLiveFps(boolean debug) {
        writeBoolean(Config.DebugLiveFps, debug);
    }

    public boolean isDebugLiveFps() {
        return getBoolean(Config.DebugLiveFps);
    }

    // The camera controllers' names for the live debug switch.
    public boolean isDebugMode() {
        return isDebugLiveFps();
    }

    public void setPhotoReplaceCamera(boolean use) {
        writeBoolean(Config.PhotoReplaceCamera, use);
    }

    public boolean isPhotoReplaceCamera() {
        return getBoolean(Config.PhotoReplaceCamera);
    }

    public int getFaceDetectionOrientation() {
        // Returns -1 by default, or one of 0, 90, 180 or 270, since setFaceDetectionOrientation
        // stores nothing else.
        return getInt(Config.FACE_DETECTION_ORIENTATION);
    }

    public void setFaceDetectionOrientation(int orientation) {
        // Any value outside the four right angles is normalized to -1; for example, 45 or 360
        // store "-1". Compare setCameraConfig, which maps such values to 0 instead.
        switch (orientation) {
            case 0:
            case 90:
            case 180:
            case 270:
                break;
            default:
                orientation = -1;
                break;
        }
        // Written as decimal text, the string form that getInt later parses.
        writeString(Config.FACE_DETECTION_ORIENTATION, String.valueOf(orientation));
    }

    public int getCameraMirror() {
        return getInt(Config.CameraMirror);
    }

    public void setCameraMirror(int method) {
        // No range check: any int is stored, and the default is 0.
        writeString(Config.CameraMirror, String.valueOf(method));
    }

    public int getFlipMode() {
        // Returns the same CameraMirror value under another name.
        return getCameraMirror();
    }

    public boolean isPassConsultationLimitation() {
        return getBoolean(Config.passConsultationLimitation);
    }

    public void setPassConsultationLimitation(boolean value) {
        writeBoolean(Config.passConsultationLimitation, value);
    }

    public void setEnableMemoryWatcher(boolean enable) {
        writeBoolean(Config.enableMemoryWatcher, enable);
    }

    public boolean isEnableMemoryWatcher() {
        return getBoolean(Config.enableMemoryWatcher);
    }

    public void setBannerAdUnitItemId(String unitId) {
        writeString(Config.BannerAdUnitItemId, unitId);
    }

    public String getBannerAdUnitItemId() {
        return getString(Config.BannerAdUnitItemId);
    }

    public void setForceSendConsultationMinerixEvent(boolean enable) {
        writeBoolean(Config.FORCE_SEND_CONSULTATION_MINERIX_EVENT, enable);
    }

    public boolean isForceSendConsultationMinerixEvent() {
        return getBoolean(Config.FORCE_SEND_CONSULTATION_MINERIX_EVENT);
    }

    public void setEnableRetrieveSkincare(boolean enable) {
        writeBoolean(Config.enableRetrieveSkincare, enable);
    }

    public boolean isEnableRetrieveSkincare() {
        return getBoolean(Config.enableRetrieveSkincare);
    }

    public void setEnableSkinCareScoreInputDialog(boolean enable) {
        writeBoolean(Config.ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG, enable);
    }

    public boolean isEnableSkinCareScoreInputDialog() {
        return getBoolean(Config.ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG);
    }

    /**
     * Opening tutorial override. Unlike the regrouping enum, its fromString accepts either the
     * constant name or the display name.
     */
    public enum OpeningTutorial {
        NEW_USER("New User"),
        UPGRADED_USER("Upgraded User"),
        DEFAULT("Default");

        public final String displayName;
        OpeningTutorial(String displayName) {
            this.displayName = displayName;
        }

        public static OpeningTutorial[] getAll() {
            return new OpeningTutorial[]{ NEW_USER, UPGRADED_USER, DEFAULT };
        }

        public static OpeningTutorial fromString(String value) {
            for (OpeningTutorial opening : values())
                if (opening.name().equalsIgnoreCase(value) || opening.displayName.equalsIgnoreCase(value)) {
                    return opening;
                }
            return DEFAULT;
        }
    }

    public void setOpeningTutorialType(OpeningTutorial opening) {
        // toString is not overridden, so this stores name(), for example "UPGRADED_USER", which is
        // the form getOpeningTutorial's valueOf accepts.
        writeString(Config.OPENING_TUTORIAL_TYPE, opening.toString());
    }

    public OpeningTutorial getOpeningTutorial() {
        try {
            // valueOf is exact and case-sensitive and throws on null or unknown text, and the
            // catch maps those cases to DEFAULT. A stored display name such as "New User"
            // therefore reads back as DEFAULT.
            return OpeningTutorial.valueOf(getString(Config.OPENING_TUTORIAL_TYPE));
        } catch (Throwable e) {
            return OpeningTutorial.DEFAULT;
        }
    }

    public void setShowSkuDownloadToast(boolean show) {
        writeBoolean(Config.showSkuDownloadToast, show);
    }

    public boolean isShowSkuDownloadToast() {
        return getBoolean(Config.showSkuDownloadToast);
    }

    public void setShowSkuDebugInfo(boolean show) {
        writeBoolean(Config.showSkuDebugInfo, show);
    }

    public boolean isShowSkuDebugInfo() {
        return getBoolean(Config.showSkuDebugInfo);
    }

    public void setCameraPreviewSize(int width, int height) {
        // The two halves are written separately; getPreviewSetting treats the size as set only
        // when both are positive.
        writeString(Config.CAMERA_PREVIEW_WIDTH, Integer.toString(width));
        writeString(Config.CAMERA_PREVIEW_HEIGHT, Integer.toString(height));
    }

    public int getCameraPreviewWidth() {
        return getInt(Config.CAMERA_PREVIEW_WIDTH);
    }

    public int getCameraPreviewHeight() {
        return getInt(Config.CAMERA_PREVIEW_HEIGHT);
    }

    /**
     * The live engine's face detect mode set for testing; the test config holds none, so
     * -1 (not set: CameraCtrl leaves the engine's own mode).
     */
    public int getDetectMode() {
        return -1;
    }

    /** The testing preview size (CAMERA_PREVIEW_WIDTH/HEIGHT), or null when either is unset (0). */
    @Nullable
    public PreviewSetting getPreviewSetting() {
        final int width = getCameraPreviewWidth();
        final int height = getCameraPreviewHeight();
        // For example, 1280x720 yields a PreviewSetting, while 1280x0, negative values or the 0x0
        // default yield null.
        return width > 0 && height > 0 ? new PreviewSetting(width, height) : null;
    }

    /** A testing preview size, as the live camera is told of it. */
    public static final class PreviewSetting {
        /**
         * Immutable. getPreviewSetting builds it only with positive values, though the public
         * constructor accepts any.
         */
        public final int width;
        public final int height;

        public PreviewSetting(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Builds the benchmark PreviewConfig with only the size set; any other builder fields keep
         * PreviewConfigBuilder's defaults.
         */
        public com.pf.makeupcam.utility.LiveMakeupBenchmark.PreviewConfig toPreviewConfig() {
            return new com.pf.makeupcam.utility.LiveMakeupBenchmark.PreviewConfig.PreviewConfigBuilder()
                    .setSize(new com.pf.pfcamera.PfCamera.CameraSize(width, height))
                    .build();
        }
    }

    public void setEnableGcButton(boolean enable) {
        writeBoolean(Config.ENABLE_GC_BUTTON, enable);
    }

    public boolean isEnableGcButton() {
        return getBoolean(Config.ENABLE_GC_BUTTON);
    }

    public void setEnableAdaptiveCameraFpsByQvi(boolean enable) {
        writeBoolean(Config.ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI, enable);
    }

    public boolean isEnableAdaptiveCameraFpsByQvi() {
        return getBoolean(Config.ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI);
    }

    public void setForceServerAbTestDownloadCase(boolean force) {
        writeBoolean(Config.FORCE_SERVER_AB_TEST_DOWNLOAD_CASE, force);
    }

    public boolean isForceServerAbTestDownloadCase() {
        return getBoolean(Config.FORCE_SERVER_AB_TEST_DOWNLOAD_CASE);
    }

    public void setForcePurgeCache(boolean force) {
        writeBoolean(Config.FORCE_PURGE_CACHE, force);
    }

    public boolean isForcePurgeCache() {
        return getBoolean(Config.FORCE_PURGE_CACHE);
    }

    public void setEnableIapFakePro(boolean enable) {
        writeBoolean(Config.ENABLE_IAP_FAKE_PRO, enable);
    }

    public boolean isEnableIapFakePro() {
        // On a debuggable build with forceTestMode on, fake Pro is reported regardless of the
        // saved flag; otherwise the saved flag decides. The subscribe and test-mode getters below
        // follow the same rule.
        if (PfCommon.isDebuggable() && forceTestMode) {
            return true;
        }
        return getBoolean(Config.ENABLE_IAP_FAKE_PRO);
    }

    public void setEnableIapFakeSubscribe(boolean enable) {
        writeBoolean(Config.ENABLE_IAP_FAKE_SUBSCRIBE, enable);
    }

    public boolean isEnableIapFakeSubscribe() {
        if (PfCommon.isDebuggable() && forceTestMode) {
            return true;
        }
        return getBoolean(Config.ENABLE_IAP_FAKE_SUBSCRIBE);
    }

    public void setEnableIapTestMode(boolean enable) {
        writeBoolean(Config.ENABLE_IAP_TEST_MODE, enable);
    }

    public boolean isEnableIapTestMode() {
        if (PfCommon.isDebuggable() && forceTestMode) {
            return true;
        }
        return getBoolean(Config.ENABLE_IAP_TEST_MODE);
    }

    public void setForceShowEngineLoadFailDialog(boolean isForceShow) {
        writeBoolean(Config.FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG, isForceShow);
    }

    public boolean isForceShowEngineLoadFailDialog() {
        return getBoolean(Config.FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG);
    }

    // Web Content Debug
    public void setWebContentDebug(boolean enable) {
        writeBoolean(Config.WEB_CONTENT_DEBUG, enable);
    }

    public boolean isWebContentDebug() {
        return getBoolean(Config.WEB_CONTENT_DEBUG);
    }

    public void setMakeupCamSaveOriginalPhoto(boolean enable) {
        writeBoolean(Config.MAKEUP_CAM_SAVE_ORIGINAL_PHOTO, enable);
    }

    public boolean isMakeupCamSaveOriginalPhoto() {
        return getBoolean(Config.MAKEUP_CAM_SAVE_ORIGINAL_PHOTO);
    }

    public void setAcneSaveOriginalPhoto(boolean enable) {
        writeBoolean(Config.ACNE_SAVE_ORIGINAL_PHOTO, enable);
    }

    public boolean isAcneSaveOriginalPhoto() {
        return getBoolean(Config.ACNE_SAVE_ORIGINAL_PHOTO);
    }

    @Gsonlizable
    public static final class CameraConfig {
        public final boolean isFront;
        public final int orientation;

        public CameraConfig(boolean isFront, int orientation) {
            this.isFront = isFront;
            this.orientation = orientation;
        }

        public LiveMakeupCtrl.CameraSetting toLiveMakeupState() {
            // Maps directly to the live camera's CameraSetting, passing the same two values.
            return new LiveMakeupCtrl.CameraSetting(isFront, orientation);
        }
    }

    public void setCameraConfig(boolean isFront, int orientation) {
        // Orientations outside 0, 90, 180 and 270 become 0 rather than -1; for example,
        // setCameraConfig(true, 45) stores orientation 0.
        switch (orientation) {
            case 0:
            case 90:
            case 180:
            case 270:
                break;
            default:
                orientation = 0;
                break;
        }
        CameraConfig config = new CameraConfig(isFront, orientation);
        // The key holds JSON text; clearCameraConfig and clearOverrides write "" to remove it.
        writeString(Config.CAMERA_CONFIG, JsonConverter.GsonHelper.toJson(config));
    }

    @Nullable
    public CameraConfig getCameraConfig() {
        // May return null, as the @Nullable marks, so callers must check before calling
        // toLiveMakeupState.
        return JsonConverter.GsonHelper.fromJson(getString(Config.CAMERA_CONFIG), CameraConfig.class);
    }

    public void setDeviceStatusChangingDialogIdleTime(String time) {
        // Stored as given, with no check that the text is a number, although the default is "60".
        // The checking-interval setter below works the same way.
        writeString(Config.DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME, time);
    }

    public String getDeviceStatusChangingDialogIdleTime() {
        return getString(Config.DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME);
    }

    public void setDeviceStatusCheckingInterval(String interval) {
        writeString(Config.DEVICE_STATUS_CHECKING_INTERVAL, interval);
    }

    public String getDeviceStatusCheckingInterval() {
        return getString(Config.DEVICE_STATUS_CHECKING_INTERVAL);
    }

    public void setStoreDownloadCategory(String category) {
        try {
            // valueOf serves only as a check and needs the exact constant name. A bad or null name
            // throws; the catch logs it, and the stored category stays as it was.
            CategoryType.valueOf(category);
            writeString(Config.STORE_DOWNLOAD_CATEGORY, category);
        } catch (Throwable e) {
            Log.debug("BaseConfigHelper", "no such category: " + category);
        }
    }

    public String getStoreDownloadCategory() {
        return getString(Config.STORE_DOWNLOAD_CATEGORY);
    }

    public void setSettingErrorDialog(String name) {
        writeString(Config.SETTING_ERROR_DIALOG, name);
    }

    public String getSettingErrorDialog() {
        return getString(Config.SETTING_ERROR_DIALOG);
    }

    /**
     * DB integrity test mode, stored by name(), although fromString also accepts the display text.
     */
    public enum DBIntegrity {
        NOP("—"),
        BUILT_IN("Built-in"),
        LIVE("Live");

        public final String displayName;

        DBIntegrity(String displayName) {
            this.displayName = displayName;
        }

        public static DBIntegrity[] getAll() {
            return new DBIntegrity[]{ NOP, BUILT_IN, LIVE };
        }

        public static DBIntegrity fromString(String value) {
            for (DBIntegrity para : values())
                if (para.name().equalsIgnoreCase(value) || para.displayName.equalsIgnoreCase(value)) {
                    return para;
                }
            return NOP;
        }
    }

    public void setTestDbIntegrity(@NonNull DBIntegrity integrity) {
        // Stores name(), for example "BUILT_IN", the form the getter's valueOf needs.
        writeString(Config.TEST_DB_INTEGRITY, integrity.name());
    }

    @NonNull
    public DBIntegrity getTestDbIntegrity() {
        try {
            // Unknown or null text makes valueOf throw, and the catch returns NOP, which is also
            // the default.
            return DBIntegrity.valueOf(getString(Config.TEST_DB_INTEGRITY));
        } catch (Throwable e) {
            return DBIntegrity.NOP;
        }
    }

    public void setFilterLayoutByConsole(boolean isUseConsole) {
        writeBoolean(Config.FILTER_LAYOUT_BY_CONSOLE, isUseConsole);
    }

    public boolean isFilterLayoutByConsole() {
        return getBoolean(Config.FILTER_LAYOUT_BY_CONSOLE);
    }

    public void setForceGpuBenchmark(boolean force) {
        writeBoolean(Config.FORCE_GPU_BENCHMARK, force);
    }

    public boolean isForceGpuBenchmark() {
        return getBoolean(Config.FORCE_GPU_BENCHMARK);
    }

    public void setCameraLibrary(int cameraLibrary) {
        // Stored as decimal text so that getInt can read it, with no check that it is a real
        // CameraLibrary ordinal.
        writeString(Config.CAMERA_LIBRARY, Integer.toString(cameraLibrary));
    }

    public int getCameraLibrary() {
        return getInt(Config.CAMERA_LIBRARY);
    }

    public void setPrintNetworkRequest(boolean enable) {
        writeBoolean(Config.PRINT_NETWORK_REQUEST, enable);
    }

    public boolean isPrintNetworkRequest() {
        return getBoolean(Config.PRINT_NETWORK_REQUEST);
    }

    public void setLiveAlmeZaIntensity(boolean enable) {
        // Writes LIVE_EYE_CONTACT_INTENSITY, the same key the getter below reads.
        writeBoolean(Config.LIVE_EYE_CONTACT_INTENSITY, enable);
    }

    public boolean isLiveAlmeZaIntensity() {
        return getBoolean(Config.LIVE_EYE_CONTACT_INTENSITY);
    }

    public void setFaceLightingDebugToast(boolean enable) {
        writeBoolean(Config.FACE_LIGHTING_DEBUG_TOAST, enable);
    }

    public boolean isFaceLightingDebugToast() {
        return getBoolean(Config.FACE_LIGHTING_DEBUG_TOAST);
    }

    public void setFaceMeBoundingBox(boolean enable) {
        writeBoolean(Config.FACEME_BOUNDING_BOX, enable);
    }

    public boolean isFaceMeBoundingBox() {
        return getBoolean(Config.FACEME_BOUNDING_BOX);
    }

    public boolean isFaceDebugEnabled() {
        // Returns isFaceMeBoundingBox for callers that ask under this name.
        return isFaceMeBoundingBox();
    }

    public void setDisableAnimation(boolean disable) {
        writeBoolean(Config.DISABLE_ANIMATION, disable);
    }

    public boolean isDisableAnimation() {
        return getBoolean(Config.DISABLE_ANIMATION);
    }

    public void setBadLightingThreshold(String threshold) {
        // Stored as raw text with no numeric check; the default is "0.6".
        writeString(Config.BAD_LIGHTING_THRESHOLD, threshold);
    }

    public String getBadLightingThreshold() {
        return getString(Config.BAD_LIGHTING_THRESHOLD);
    }

    public void setForceBadLightingBackLight(boolean enable) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_BACK_LIGHT, enable);
    }

    public boolean isForceBadLightingBackLight() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_BACK_LIGHT);
    }

    public void setForceBadLightingTooLight(boolean enable) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_TOO_LIGHT, enable);
    }

    public boolean isForceBadLightingTooLight() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_TOO_LIGHT);
    }

    public void setForceBadLightingTooDark(boolean enable) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_TOO_DARK, enable);
    }

    public boolean isForceBadLightingTooDark() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_TOO_DARK);
    }

    public void setForceBadLightingUnevenLight(boolean enable) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_UNEVEN_LIGHT, enable);
    }

    public boolean isForceBadLightingUnevenLight() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_UNEVEN_LIGHT);
    }

    public void setEnableChangePromoteBannerOnResumeFlag(boolean enable) {
        writeBoolean(Config.ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME, enable);
    }

    public boolean isEnableChangePromoteBannerOnResume() {
        return getBoolean(Config.ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME);
    }

    /**
     * Live hair and makeup apply mode. BY_BENCHMARK is the key's default and is also what both
     * fallbacks below return.
     */
    public enum HairAndMakeup {
        HAIR_OR_MAKEUP_ONLY("Hair / Makeup Only"),
        BOTH("Both"),
        BY_BENCHMARK("By Benchmark");

        public final String displayName;
        HairAndMakeup(String displayName) {
            this.displayName = displayName;
        }

        public static HairAndMakeup[] getAll() {
            return new HairAndMakeup[]{ HAIR_OR_MAKEUP_ONLY, BOTH, BY_BENCHMARK };
        }

        public static HairAndMakeup fromString(String value) {
            for (HairAndMakeup hairAndMakeup : values())
                if (hairAndMakeup.name().equalsIgnoreCase(value) || hairAndMakeup.displayName.equalsIgnoreCase(value)) {
                    return hairAndMakeup;
                }
            return BY_BENCHMARK;
        }
    }

    public void setLiveApplyHairAndMakeup(@NonNull HairAndMakeup hairAndMakeup) {
        // Stores name(), for example "BOTH", so the getter's valueOf reads it back.
        writeString(Config.LIVE_APPLY_HAIR_AND_MAKEUP, hairAndMakeup.name());
    }

    @NonNull
    public HairAndMakeup getLiveApplyHairAndMakeup() {
        try {
            // A stored display name such as "Both" fails valueOf and reads as BY_BENCHMARK through
            // the catch.
            return HairAndMakeup.valueOf(getString(Config.LIVE_APPLY_HAIR_AND_MAKEUP));
        } catch (Throwable e) {
            return HairAndMakeup.BY_BENCHMARK;
        }
    }

    public void setEnableForceAiTracking(boolean enable) {
        writeBoolean(Config.ENABLE_FORCE_AI_TRACKING, enable);
    }

    public boolean isEnableForceAiTracking() {
        return getBoolean(Config.ENABLE_FORCE_AI_TRACKING);
    }

    public void setShowPromoteNoticeDialog(boolean show) {
        writeBoolean(Config.SHOW_PRMOTE_NOTICE_DIALOG, show);
    }

    public boolean isShowPromoteNoticeDialog() {
        return getBoolean(Config.SHOW_PRMOTE_NOTICE_DIALOG);
    }

    public void setForceShowUpgradeDialog(boolean force) {
        writeBoolean(Config.FORCE_SHOW_UPGRADE_DIALOG, force);
    }

    public boolean isForceShowUpgradeDialog() {
        return getBoolean(Config.FORCE_SHOW_UPGRADE_DIALOG);
    }

    /**
     * App-review override, stored and matched by displayName; equalsIgnoreCase in fromString
     * handles the mixed case in "RC build".
     */
    public enum AppReviewingState {
        FORCE_ENABLE("force enable"),
        FORCE_DISABLE("force disable"),
        RC_BUILD("RC build"),
        DEFAULT("default");

        public final String displayName;

        AppReviewingState(String displayName) {
            this.displayName = displayName;
        }

        public static AppReviewingState[] getAll() {
            return new AppReviewingState[]{ FORCE_ENABLE, FORCE_DISABLE, RC_BUILD, DEFAULT };
        }

        public static AppReviewingState fromString(String value) {
            for (AppReviewingState para : values())
                if (para.displayName.equalsIgnoreCase(value)) {
                    return para;
                }
            return DEFAULT;
        }
    }

    public AppReviewingState getAppReviewingState() {
        try {
            // Any failure yields DEFAULT, so both isAppReviewingForce checks below then return
            // false.
            return AppReviewingState.fromString(getString(Config.APP_REVIEWING));
        } catch (Throwable e) {
            return AppReviewingState.DEFAULT;
        }
    }

    public void setAppReviewing(AppReviewingState state) {
        // Writes displayName, the form fromString matches; a null state throws before anything is
        // written.
        writeString(Config.APP_REVIEWING, state.displayName);
    }

    public boolean isAppReviewingForceEnabled() {
        // Only FORCE_ENABLE counts here. RC_BUILD and DEFAULT make both this check and
        // isAppReviewingForceDisabled return false.
        return getAppReviewingState() == AppReviewingState.FORCE_ENABLE;
    }

    public boolean isAppReviewingForceDisabled() {
        return getAppReviewingState() == AppReviewingState.FORCE_DISABLE;
    }

    public void setExportLargePhotoType(String type) {
        // Plain text, "AUTO" by default, not checked against any set.
        writeString(Config.EXPORT_LARGE_PHOTO_TYPE, type);
    }

    public String getExportLargePhotoType() {
        return getString(Config.EXPORT_LARGE_PHOTO_TYPE);
    }

    public void setUseFlutterInterstitial(boolean use) {
        writeBoolean(Config.USE_FLUTTER_INTERSTITIAL, use);
    }

    public boolean isUseFlutterInterstitial() {
        return getBoolean(Config.USE_FLUTTER_INTERSTITIAL);
    }

    public void setDumpThreads(boolean dumpThreads) {
        writeBoolean(Config.DUMP_THREADS, dumpThreads);
    }

    public boolean isDumpThreads() {
        return getBoolean(Config.DUMP_THREADS);
    }

    public void setEnvName(String value) {
        writeString(Config.ENV_NAME, value);
    }

    public String getEnvName() {
        return getString(Config.ENV_NAME);
    }

    public void setEnvInfo(String value) {
        writeString(Config.ENV_INFO, value);
    }

    public String getEnvInfo() {
        return getString(Config.ENV_INFO);
    }

    public void setVivoStoreVersion(String value) {
        writeString(Config.VIVO_STORE_VERSION, value);
    }

    public String getVivoStoreVersion() {
        return getString(Config.VIVO_STORE_VERSION);
    }

    public void setEnableScreenshot(boolean enable) {
        writeBoolean(Config.ENABLE_SCREENSHOT, enable);
    }

    public boolean isEnableScreenshot() {
        return getBoolean(Config.ENABLE_SCREENSHOT);
    }

    public void setForceShowLegalConsent(String forceShowLegalConsent) {
        // Stored as given; the default is the label of GdprDialogTestType.DEFAULT.
        writeString(Config.FORCE_SHOW_LEGAL_CONSENT, forceShowLegalConsent);
    }

    public String getForceShowLegalConsent() {
        return getString(Config.FORCE_SHOW_LEGAL_CONSENT);
    }

    public void setEnableTaller(boolean enable) {
        // ENABLE_TALLER defaults to true, so isEnableTaller stays true until this is called with
        // false.
        writeBoolean(Config.ENABLE_TALLER, enable);
    }

    public boolean isEnableTaller() {
        return getBoolean(Config.ENABLE_TALLER);
    }

    // UMA ID
    public void setUseFakeUmaId(boolean enable) {
        writeBoolean(Config.USE_FAKE_UMA_ID, enable);
    }

    public boolean isUseFakeUmaId() {
        // Passes false directly instead of parsing the key default; since that default is also
        // false, the result matches what getBoolean would give.
        return readBoolean(Config.USE_FAKE_UMA_ID, false);
    }

    public String getFakeUmaId() {
        // Returns "", the key's default, until generateFakeUmaId has stored a value.
        return getString(Config.UPDATE_FAKE_UMA_ID);
    }

    public String generateFakeUmaId() {
        // String.valueOf on a UUID gives its standard 36-character hyphenated form. Each call
        // makes a new random id, overwriting the previous one before returning it.
        String value = String.valueOf(UUID.randomUUID());
        writeString(Config.UPDATE_FAKE_UMA_ID, value);
        return value;
    }

    public void setShowMinerixEventDebugInfoPanel(boolean enable) {
        writeBoolean(Config.SHOW_MINERIX_EVENT_DEBUG_INFO_PANEL, enable);
    }

    public boolean isShowMinerixEventDebugInfoPanel() {
        return getBoolean(Config.SHOW_MINERIX_EVENT_DEBUG_INFO_PANEL);
    }

    // regrouping tutorial
    public boolean isRegroupingForceHide() {
        // Like the two checks below, this reads the stored state again on each call.
        return getRegroupingTutorial() == RegroupingTutorialState.FORCE_HIDE;
    }

    public boolean isRegroupingAppClosedBeforeComplete() {
        return getRegroupingTutorial() == RegroupingTutorialState.APP_CLOSED_BEFORE_COMPLETE;
    }

    public boolean shouldShowRegroupingTutorial() {
        final RegroupingTutorialState s = getRegroupingTutorial();

        // FORCE_SHOW and APP_CLOSED_BEFORE_COMPLETE show the tutorial, while FORCE_HIDE and
        // DEFAULT do not. FORCE_HIDE is therefore not the only state that returns false here.
        return s == RegroupingTutorialState.FORCE_SHOW || s == RegroupingTutorialState.APP_CLOSED_BEFORE_COMPLETE;
    }

    public void setHideGdprDialog(boolean value) {
        writeBoolean(Config.HIDE_GDPR_DIALOG, value);
    }

    public boolean isHideGdprDialog() {
        return getBoolean(Config.HIDE_GDPR_DIALOG);
    }

    // The settings above under the names the test-setting screens and other callers use.
    public void load() {
        // Forwards to reload() with no other steps.
        reload();
    }

    /** Writes the values to the config file (each setter already does). */
    public void apply() {
        save();
    }

    public boolean isConfigFileExists() {
        return hasConfigFile();
    }

    public void clearCameraConfig() {
        // Blanks CAMERA_CONFIG, the same write clearOverrides starts with, but without the reset()
        // or save() that follow it there.
        writeString(Config.CAMERA_CONFIG, "");
    }

    public void setTestServer(boolean use) {
        setUseTestServer(use);
    }

    public void setCountryCode(String country) {
        setCountry(country);
    }

    public String getCountryCode() {
        return getCountry();
    }

    public boolean isCountryOverrideEnabled() {
        // TextUtils.isEmpty is true for null and "", so the default "" means no override, and any
        // non-empty code such as "US" enables it.
        return !TextUtils.isEmpty(getCountry());
    }

    public void setAdvertisingId(String id) {
        setGoogleAdvertisingId(id);
    }

    public boolean isVideoConsultProvideHd() {
        // Defaults to true, unlike the request-HD and CBR switches below.
        return getBoolean(Config.VIDEO_CONSULT_PROVIDE_HD);
    }

    public boolean isVideoConsultRequestHd() {
        return getBoolean(Config.VIDEO_CONSULT_REQUEST_HD);
    }

    public boolean isVideoConsultForceCbr() {
        return getBoolean(Config.VIDEO_CONSULT_FORCE_CBR);
    }

    // The test settings screen's switches (TestSettingActivity reads and writes them).
    public boolean isForceOpeningTutorial() {
        return getBoolean(Config.FORCE_OPENING_TUTORIAL);
    }

    public void setForceOpeningTutorial(boolean enabled) {
        writeBoolean(Config.FORCE_OPENING_TUTORIAL, enabled);
    }

    public boolean isVideoConsultationFreeButton() {
        return getBoolean(Config.VIDEO_CONSULTATION_FREE_BUTTON);
    }

    public void setVideoConsultationFreeButton(boolean enabled) {
        writeBoolean(Config.VIDEO_CONSULTATION_FREE_BUTTON, enabled);
    }

    public boolean isVideoConsultFrameDumperEnabled() {
        return getBoolean(Config.VIDEO_CONSULT_FRAME_DUMPER);
    }

    public void setVideoConsultFrameDumperEnabled(boolean enabled) {
        writeBoolean(Config.VIDEO_CONSULT_FRAME_DUMPER, enabled);
    }

    public boolean isVideoConsultFrameDumperDecodeEnabled() {
        return getBoolean(Config.VIDEO_CONSULT_FRAME_DUMPER_DECODE);
    }

    public void setVideoConsultFrameDumperDecodeEnabled(boolean enabled) {
        writeBoolean(Config.VIDEO_CONSULT_FRAME_DUMPER_DECODE, enabled);
    }

    public void setForceAdSource(String source) {
        // Writes forceADType, the key getForceAdType reads.
        writeString(Config.forceADType, source);
    }

    public String getForceAdmobMediationSource() {
        return getString(Config.FORCE_ADMOB_MEDIATION_SOURCE);
    }

    public String getForceBannerMediationSource() {
        return getString(Config.FORCE_BANNER_MEDIATION_SOURCE);
    }

    public String getDeviceStatusDialogIdleTime() {
        // Returns the same value as getDeviceStatusChangingDialogIdleTime, as text.
        return getDeviceStatusChangingDialogIdleTime();
    }

    public void setTaller(boolean enable) {
        setEnableTaller(enable);
    }

    /** The trial-cancel-renew debug flag the test page sets with the reminder case (runtime only, not saved). */
    public boolean trialCancelRenew;

    public void setTrialCancelRenew(boolean trialCancelRenew) {
        // Independent of SUBSCRIPTION_REMINDER_DEBUG_CASE: setting one does not change the other.
        this.trialCancelRenew = trialCancelRenew;
    }

    public void setPreviewSize(int width, int height) {
        // Forwards to setCameraPreviewSize, which writes both halves.
        setCameraPreviewSize(width, height);
    }

    public int getPreviewWidth() {
        return getCameraPreviewWidth();
    }

    public int getPreviewHeight() {
        return getCameraPreviewHeight();
    }

}
