/*
 * Keeps a set of developer switches and overrides in a config file that BaseConfigHelper manages,
 * with a separate file chosen for beta packages. Each entry is a Config enum constant carrying its
 * default as a string. Getters go through readBoolean, readString or readInt, which pass that
 * default to the base class accessors. Setters write through putBoolean or putString, and a few of
 * them check or clamp the value first. The camera choice is stored as one JSON string built from
 * CameraConfig. All callers share the single instance from getInstance.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.pf.common.android.PackageUtils;
import com.pf.common.json.JsonData;
import com.pf.common.json.JsonParser;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.pfcamera.PfCameraFactory;

public final class TestConfigHelper extends BaseConfigHelper<TestConfigHelper.Config> {

    /**
     * Computed once, when the shared instance is built, so Globals.getAppContext() must already be
     * usable before the first getInstance call; the result then fixes the file name for the rest
     * of the process.
     */
    private final boolean betaBuild = PackageUtils.isBetaPackage(Globals.getAppContext());

    /**
     * SingletonHolder is only initialized on the first call here, so the JVM's
     * class-initialization rules give every caller the same lazily created instance.
     */
    public static TestConfigHelper getInstance() {
        return TestConfigHelper.SingletonHolder.INSTANCE;
    }

    @Override
    String getConfigFileName() {
        // Beta and non-beta packages read and write different files, so a value set on one never
        // shows up on the other.
        if (betaBuild) {
            return "test_beta.config";
        }
        return "test.config";
    }

    public boolean isBetaBuild() {
        return betaBuild;
    }

    @Override
    Class<TestConfigHelper.Config> getConfigClass() {
        return TestConfigHelper.Config.class;
    }

    /**
     * Hands the enum's string default to the base class, the same default the read helpers below
     * parse.
     */
    @Override
    String getDefaultValue(TestConfigHelper.Config en) {
        return en.defaultValue;
    }

    /**
     * Boolean.parseBoolean never throws: any default other than "true" (ignoring case) gives
     * false.
     */
    private boolean readBoolean(TestConfigHelper.Config en) {
        return getBoolean(en, Boolean.parseBoolean(en.defaultValue));
    }

    private String readString(TestConfigHelper.Config en) {
        return getString(en, en.defaultValue);
    }

    /**
     * Integer.parseInt throws on a non-numeric default, so any entry read through here needs a
     * decimal default such as Integer.toString(0) or Integer.toString(-1).
     */
    private int readInt(TestConfigHelper.Config en) {
        return getInt(en, Integer.parseInt(en.defaultValue));
    }

    public boolean isUseTestServer() {
        return this.readBoolean(TestConfigHelper.Config.IsUseTestServer);
    }

    public String getCountry() {
        return this.readString(TestConfigHelper.Config.Country);
    }

    public String getForceIpCountry() {
        return this.readString(TestConfigHelper.Config.FORCE_IP_COUNTRY);
    }

    /**
     * Overrides {@link TestConfigHelper.Config#BannerAdUnitItemId}
     */
    public String getBannerAdUnitItemId() {
        return this.readString(TestConfigHelper.Config.BannerAdUnitItemId);
    }

    /**
     * Overrides {@link TestConfigHelper.Config#BannerAdUnitItemId}
     */
    public void setBannerAdUnitItemId(String BannerAdUnitItemId) {
        putString(Config.BannerAdUnitItemId, BannerAdUnitItemId);
    }

    /**
     * Returns the raw string rather than a number; with nothing stored it is "60" from the enum
     * default, and callers must parse it themselves.
     */
    public String getDeviceStatusCheckingInterval() {
        return this.readString(TestConfigHelper.Config.DEVICE_STATUS_CHECKING_INTERVAL);
    }

    public void setDeviceStatusCheckingInterval(String interval) {
        putString(Config.DEVICE_STATUS_CHECKING_INTERVAL, interval);
    }

    public String getDeviceStatusChangingDialogIdleTime() {
        return this.readString(TestConfigHelper.Config.DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME);
    }

    public void setDeviceStatusChangingDialogIdleTime(String interval) {
        putString(Config.DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME, interval);
    }

    public boolean isSkuBypassDateCheck() {
        return this.readBoolean(TestConfigHelper.Config.SkuBypassDateCheck);
    }

    public boolean isTestUpgradeFailed() {
        return this.readBoolean(TestConfigHelper.Config.testUpgradeFailed);
    }

    public boolean isDebugLiveFps() {
        return this.readBoolean(TestConfigHelper.Config.DebugLiveFps);
    }

    public boolean isPassConsultationLimitation() {
        return this.readBoolean(TestConfigHelper.Config.passConsultationLimitation);
    }

    public boolean isForceSendConsultationMinerixEvent() {
        return this.readBoolean(TestConfigHelper.Config.FORCE_SEND_CONSULTATION_MINERIX_EVENT);
    }

    //====== save =========//
    public void setUseTestServer(boolean useTestServer) {
        putBoolean(Config.IsUseTestServer, useTestServer);
    }

    public void setCountry(String ct) {
        putString(Config.Country, ct);
    }

    public void setForceIpCountry(String ct) {
        putString(Config.FORCE_IP_COUNTRY, ct);
    }

    public void setSkuBypassDateCheck(boolean skuBypassDateCheck) {
        putBoolean(Config.SkuBypassDateCheck, skuBypassDateCheck);
    }

    public void setTestUpgradeFailed(boolean test) {
        putBoolean(Config.testUpgradeFailed, test);
    }

    public void setForceADType(String adCategory) {
        putString(Config.forceADType, adCategory);
    }

    public void setGoogleAdvertisingId(String gaid) {
        putString(Config.GoogleAdvertisingId, gaid);
    }

    public String getForceADType() {
        return this.readString(TestConfigHelper.Config.forceADType);
    }


    public void setForceAdmobMediationSource(String Admob_server) {
        putString(Config.FORCE_ADMOB_MEDIATION_SOURCE, Admob_server);
    }

    public String getForceAdmobMediationSource() {
        return this.readString(TestConfigHelper.Config.FORCE_ADMOB_MEDIATION_SOURCE);
    }

    public void setForceBannerMediationSource(String Admob_server) {
        putString(Config.FORCE_BANNER_MEDIATION_SOURCE, Admob_server);
    }

    public String getForceBannerMediationSource() {
        return this.readString(TestConfigHelper.Config.FORCE_BANNER_MEDIATION_SOURCE);
    }

    /**
     * Show fps on live makeup
     */
    public void setDebugLiveFps(boolean b) {
        putBoolean(Config.DebugLiveFps, b);
    }

    /**
     * to unblock consultation limitation
     */
    public void setPassConsultationLimitation(boolean b) {
        putBoolean(Config.passConsultationLimitation, b);
    }

    public void setForceSendConsultationMinerixEvent(boolean b) {
        putBoolean(Config.FORCE_SEND_CONSULTATION_MINERIX_EVENT, b);
    }

    /**
     * Returns -1 when nothing was stored, matching the value setCameraOrientation writes for
     * angles it rejects.
     */
    public int getCameraOrientation() {
        return readInt(Config.CameraOrientation);
    }

    public void setCameraOrientation(int cameraOrien) {
        // Any angle other than 0, 90, 180, 270 is stored as -1
        if (cameraOrien == 0 || cameraOrien == 90 || cameraOrien == 180 || cameraOrien == 270) {
        } else {
            // For example 45 becomes -1, so after storing an angle that isn't a right angle the
            // getter reports the same -1 it gives when no angle was ever set.
            cameraOrien = -1;
        }
        putString(Config.CameraOrientation, String.valueOf(cameraOrien));
    }

    public int getCameraMirror() {
        return readInt(Config.CameraMirror);
    }

    /**
     * Unlike orientation, the mirror value is stored as given with no range check.
     */
    public void setCameraMirror(int mirror) {
        putString(Config.CameraMirror, String.valueOf(mirror));
    }

    public void setEnableMemoryWatcher(boolean b) {
        putBoolean(Config.enableMemoryWatcher, b);
    }

    public boolean isEnableMemoryWatcher() {
        return readBoolean(Config.enableMemoryWatcher);
    }

    public void setEnableRetrieveSkincare(boolean b) {
        putBoolean(Config.enableRetrieveSkincare, b);
    }

    public boolean isEnableRetrieveSkincare() {
        return readBoolean(Config.enableRetrieveSkincare);
    }

    public void setEnableSkinCareScoreInputDialog(boolean b) {
        putBoolean(Config.ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG, b);
    }

    public boolean isEnableSkinCareScoreInputDialog() {
        return readBoolean(Config.ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG);
    }

    public void setEnableForceOpeningTutorial(boolean b) {
        putBoolean(Config.enableForceOpeningTutorial, b);
    }

    public boolean isEnableForceOpeningTutorial() {
        return readBoolean(Config.enableForceOpeningTutorial);
    }

    public void setShowSkuDownloadToast(boolean b) {
        putBoolean(Config.showSkuDownloadToast, b);
    }

    public boolean isShowSkuDownloadToast() {
        return readBoolean(Config.showSkuDownloadToast);
    }

    /**
     * Writes the same showSkuDebugInfo entry as setShowSkuDebugInfo, so both setters change what
     * isShowSkuDebugInfo and isShowSkuDebugInfo2 return.
     */
    public void setShowSkuDebugInfo2(boolean b) {
        putBoolean(Config.showSkuDebugInfo, b);
    }

    public boolean isShowSkuDebugInfo() {
        return readBoolean(Config.showSkuDebugInfo);
    }

    public int getCameraPreviewWidth() {
        return readInt(Config.CAMERA_PREVIEW_WIDTH);
    }

    public int getCameraPreviewHeight() {
        return readInt(Config.CAMERA_PREVIEW_HEIGHT);
    }

    /**
     * Width and height are two separate writes, and each getter falls back to 0 if its own key is
     * missing.
     */
    public void setCameraPreviewSize(int w, int h) {
        putString(Config.CAMERA_PREVIEW_WIDTH, Integer.toString(w));
        putString(Config.CAMERA_PREVIEW_HEIGHT, Integer.toString(h));
    }

    public boolean isEnableGcButton() {
        return readBoolean(Config.ENABLE_GC_BUTTON);
    }

    public void setEnableGcButton(boolean b) {
        putBoolean(Config.ENABLE_GC_BUTTON, b);
    }

    public boolean isVideoConsultationIsFreeMode() {
        return readBoolean(Config.VIDEO_CONSULTATION_IS_FREE_MODE);
    }

    public void setVideoConsultationIsFreeMode(boolean b) {
        putBoolean(Config.VIDEO_CONSULTATION_IS_FREE_MODE, b);
    }

    public boolean isEnableVideoConsultFrameDumper() {
        return readBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER);
    }

    public boolean isEnableVideoConsultFrameDumperDecode() {
        return readBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER_DECODE);
    }

    public void setEnableVideoConsultFrameDumper(boolean b) {
        putBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER, b);
    }

    public void setEnableVideoConsultFrameDumperDecode(boolean b) {
        putBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER_DECODE, b);
    }

    public boolean isEnableAdaptiveCameraFpsByQvi() {
        return readBoolean(Config.ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI);
    }

    public void setEnableAdaptiveCameraFpsByQvi(boolean b) {
        putBoolean(Config.ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI, b);
    }

    public boolean isEnableIapFakeSubscribe() {
        return readBoolean(Config.ENABLE_IAP_FAKE_SUBSCRIBE);
    }

    public boolean isEnableIapTestMode() {
        return readBoolean(Config.ENABLE_IAP_TEST_MODE);
    }

    public boolean isWebContentDebug() {
        return this.readBoolean(TestConfigHelper.Config.WEB_CONTENT_DEBUG);
    }

    public void setWebContentDebug(boolean b) {
        putBoolean(Config.WEB_CONTENT_DEBUG, b);
    }

    public boolean isMakeupCamSaveOriginalPhoto() {
        return this.readBoolean(TestConfigHelper.Config.MAKEUP_CAM_SAVE_ORIGINAL_PHOTO);
    }

    public void setMakeupCamSaveOriginalPhoto(boolean b) {
        putBoolean(Config.MAKEUP_CAM_SAVE_ORIGINAL_PHOTO, b);
    }

    public boolean isAcneSaveOriginalPhoto() {
        return this.readBoolean(TestConfigHelper.Config.ACNE_SAVE_ORIGINAL_PHOTO);
    }

    public void setAcneSaveOriginalPhoto(boolean b) {
        putBoolean(Config.ACNE_SAVE_ORIGINAL_PHOTO, b);
    }

    public boolean isVideoConsultProvideHd() {
        return this.readBoolean(TestConfigHelper.Config.VIDEO_CONSULT_PROVIDE_HD);
    }

    public void setVideoConsultProvideHd(boolean b) {
        putBoolean(Config.VIDEO_CONSULT_PROVIDE_HD, b);
    }

    public boolean isVideoConsultRequestHd() {
        return this.readBoolean(TestConfigHelper.Config.VIDEO_CONSULT_REQUEST_HD);
    }

    public void setVideoConsultRequestHd(boolean b) {
        putBoolean(Config.VIDEO_CONSULT_REQUEST_HD, b);
    }

    public boolean isVideoConsultForceCbr() {
        return this.readBoolean(TestConfigHelper.Config.VIDEO_CONSULT_FORCE_CBR);
    }

    public void setVideoConsultForceCbr(boolean b) {
        putBoolean(Config.VIDEO_CONSULT_FORCE_CBR, b);
    }

    public boolean isForceGpuBenchmark() {
        return this.readBoolean(TestConfigHelper.Config.FORCE_GPU_BENCHMARK);
    }

    public void setForceGpuBenchmark(boolean b) {
        putBoolean(Config.FORCE_GPU_BENCHMARK, b);
    }

    /**
     * Reads directly with the enum default, so with nothing stored it yields the NATURAL_LOOKS
     * name.
     */
    public String getStoreDownloadCategory() {
        return getString(Config.STORE_DOWNLOAD_CATEGORY, Config.STORE_DOWNLOAD_CATEGORY.defaultValue);
    }

    public void setStoreDownloadCategory(String category) {
        try {
            // valueOf throws for a null or unknown name, so only an exact CategoryType constant
            // name reaches putString; anything else is logged and the old value is kept.
            CategoryType.valueOf(category);
            putString(Config.STORE_DOWNLOAD_CATEGORY, category);
        } catch (Throwable e) {
            Log.error(TAG, "no such category: " + category);
        }
    }

    public TestConfigHelper.CameraConfig getCameraConfig() {
        // The stored text is the JSON written by setCameraConfig, or the empty default when
        // nothing was set or resetCameraConfig ran.
        String ccString = readString(Config.CAMERA_CONFIG);
        return JsonParser.INSTANCE.fromJson(ccString, TestConfigHelper.CameraConfig.class);
    }

    public void setCameraConfig(final boolean isFront, int orientation) {
        // note: Only accept orientation: 0, 90, 180, 270
        if (orientation == 0 || orientation == 90 || orientation == 180 || orientation == 270) {
        } else {
            // Here the fallback is 0, not -1 as in setCameraOrientation: setCameraConfig(true, 45)
            // stores front facing with orientation 0.
            orientation = 0;
        }
        CameraConfig cc = new CameraConfig(isFront, orientation);
        // Both fields go into a single JSON string, so the facing and the orientation are always
        // replaced together.
        putString(Config.CAMERA_CONFIG, JsonParser.INSTANCE.toJson(cc));
    }

    public void resetCameraConfig() {
        // Storing the empty string puts the entry back to its default before resetCamera and
        // requestCameraPermission run.
        putString(Config.CAMERA_CONFIG, "");
        resetCamera();
        requestCameraPermission();
    }

    public DBIntegrity getTestDbIntegrity() {
        try {
            // valueOf matches only the exact constant name: a stored "LIVE" gives LIVE, but a
            // display name such as "Live" fails the lookup.
            return DBIntegrity.valueOf(readString(TestConfigHelper.Config.TEST_DB_INTEGRITY));
        } catch (Throwable e) {
            // Any failed lookup, including a bad or unexpected stored string, degrades to NOP
            // instead of reaching the caller.
            return DBIntegrity.NOP;
        }
    }

    public void setTestDbIntegrity(DBIntegrity integrity) {
        // Stores name() rather than displayName, which is the form getTestDbIntegrity can parse
        // back.
        putString(Config.TEST_DB_INTEGRITY, integrity.name());
    }

    public boolean isFilterLayoutByConsole() {
        return readBoolean(Config.FILTER_LAYOUT_BY_CONSOLE);
    }

    public void setFilterLayoutByConsole(boolean b) {
        putBoolean(Config.FILTER_LAYOUT_BY_CONSOLE, b);
    }

    /**
     * The number is an ordinal of PfCameraFactory.CameraLibrary, so reordering that enum changes
     * which library a stored value means.
     */
    public int getCameraLibrary() {
        return readInt(Config.CAMERA_LIBRARY);
    }

    public void setCameraLibrary(int idx) {
        putString(Config.CAMERA_LIBRARY, Integer.toString(idx));
    }

    public boolean isPrintNetworkRequest() {
        return readBoolean(Config.PRINT_NETWORK_REQUEST);
    }

    public void setPrintNetworkRequest(boolean b) {
        putBoolean(Config.PRINT_NETWORK_REQUEST, b);
    }

    /**
     * Writes the same key as setShowSkuDebugInfo2; the two setters behave the same.
     */
    public void setShowSkuDebugInfo(boolean b) {
        putBoolean(Config.showSkuDebugInfo, b);
    }

    /**
     * Reads the same key as isShowSkuDebugInfo and always returns the same value.
     */
    public boolean isShowSkuDebugInfo2() {
        return readBoolean(Config.showSkuDebugInfo);
    }

    //===== enum definitions =======/
    enum Config {
        IsUseTestServer(Boolean.toString(false)),
        Country(""),
        FORCE_IP_COUNTRY(""),
        SkuBypassDateCheck(Boolean.toString(false)),
        testUpgradeFailed(Boolean.toString(false)),
        forceADType("Auto"),
        FORCE_ADMOB_MEDIATION_SOURCE("Auto"),
        FORCE_BANNER_MEDIATION_SOURCE("Auto"),
        GoogleAdvertisingId(""),
        DebugLiveFps(Boolean.toString(false)),
        /**
         * -1 is the value setCameraOrientation uses for a rejected angle, so an unset orientation
         * and a rejected one read back the same.
         */
        CameraOrientation(Integer.toString(-1)),
        CameraMirror(Integer.toString(0)),
        passConsultationLimitation(Boolean.toString(false)),
        enableMemoryWatcher(Boolean.toString(false)),
        BannerAdUnitItemId(""),
        FORCE_SEND_CONSULTATION_MINERIX_EVENT(Boolean.toString(false)),
        enableRetrieveSkincare(Boolean.toString(false)),
        ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG(Boolean.toString(false)),
        enableForceOpeningTutorial(Boolean.toString(false)),
        showSkuDownloadToast(Boolean.toString(false)),
        showSkuDebugInfo(Boolean.toString(false)),
        CAMERA_PREVIEW_WIDTH(Integer.toString(0)),
        CAMERA_PREVIEW_HEIGHT(Integer.toString(0)),
        ENABLE_GC_BUTTON(Boolean.toString(false)),
        FORCE_ENABLE_VIDEO_CONSULTATION_BUTTON(Boolean.toString(true)),
        VIDEO_CONSULTATION_IS_FREE_MODE(Boolean.toString(false)),
        ENABLE_VIDEO_CONSULT_FRAME_DUMPER(Boolean.toString(false)),
        ENABLE_VIDEO_CONSULT_FRAME_DUMPER_DECODE(Boolean.toString(false)),
        ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI(Boolean.toString(false)),

        ENABLE_IAP_FAKE_PRO(Boolean.toString(false)),
        ENABLE_IAP_FAKE_SUBSCRIBE(Boolean.toString(false)),
        ENABLE_IAP_TEST_MODE(Boolean.toString(false)),
        WEB_CONTENT_DEBUG(Boolean.toString(false)),
        DISABLE_I2W_AD(Boolean.toString(false)),
        I2W_TEST_MODE(Boolean.toString(false)),
        MAKEUP_CAM_SAVE_ORIGINAL_PHOTO(Boolean.toString(false)),
        ACNE_SAVE_ORIGINAL_PHOTO(Boolean.toString(false)),
        VIDEO_CONSULT_PROVIDE_HD(Boolean.toString(true)),
        VIDEO_CONSULT_REQUEST_HD(Boolean.toString(false)),
        /**
         * Empty means no camera choice has been saved; setCameraConfig replaces it with a JSON
         * object.
         */
        CAMERA_CONFIG(""),
        VIDEO_CONSULT_FORCE_CBR(Boolean.toString(false)),
        DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME(Integer.toString(60)),
        DEVICE_STATUS_CHECKING_INTERVAL(Integer.toString(60)),

        HIGHLIGHT_CONTOUR(Boolean.toString(false)),
        /**
         * Stored as the CategoryType name so that setStoreDownloadCategory's valueOf check and
         * this default use the same form.
         */
        STORE_DOWNLOAD_CATEGORY(CategoryType.NATURAL_LOOKS.toString()),
        /**
         * NOP is also the result getTestDbIntegrity falls back to, so a missing and an unreadable
         * entry behave the same.
         */
        TEST_DB_INTEGRITY(DBIntegrity.NOP.name()),
        FILTER_LAYOUT_BY_CONSOLE(Boolean.toString(false)),
        FORCE_GPU_BENCHMARK(Boolean.toString(false)),
        /**
         * The default is the ordinal of CAMERA_1 written as a string, which readInt parses back
         * into an index.
         */
        CAMERA_LIBRARY(Integer.toString(PfCameraFactory.CameraLibrary.CAMERA_1.ordinal())),
        PRINT_NETWORK_REQUEST(Boolean.toString(false)),
        LIVE_EYE_CONTACT_INTENSITY(Boolean.toString(false));

        /**
         * Read by getDefaultValue and by the read helpers, which parse it to the type each getter
         * returns.
         */
        final String defaultValue;

        Config(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Serialized to and from JSON by JsonParser for the CAMERA_CONFIG entry; both fields are
     * final, so a change means building and storing a new instance.
     */
    @JsonData
    public static final class CameraConfig {
        public final boolean isFront;
        public final int orientation;

        public CameraConfig(boolean isFront, int orientation) {
            this.isFront = isFront;
            this.orientation = orientation;
        }

        /**
         * Copies both fields into LiveMakeupCtrl's camera type without changing them.
         */
        public LiveMakeupCtrl.CameraInfo toLiveMakeupCtrlConfig() {
            return new LiveMakeupCtrl.CameraInfo(isFront, orientation);
        }

    }

    /**
     * Each constant has a name() that gets stored and a displayName for showing; only
     * findByNameOrDisplayName accepts either form.
     */
    public enum DBIntegrity {
        NOP("\u2014"),
        BUILT_IN("Built-in"),
        LIVE("Live");

        public final String displayName;

        DBIntegrity(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Does a case-insensitive match on either form, so "live", "LIVE" and "Live" all give
         * LIVE.
         */
        public static DBIntegrity findByNameOrDisplayName(String s) {
            for (DBIntegrity i : DBIntegrity.values()) {
                // equalsIgnoreCase returns false for a null argument, so a null input matches
                // nothing and ends at the NOP fallback.
                if (i.name().equalsIgnoreCase(s) || i.displayName.equalsIgnoreCase(s)) {
                    return i;
                }
            }
            // Unknown text such as "remote" gives NOP rather than throwing.
            return NOP;
        }
    }

    /**
     * Holds the single instance; it is created only when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final TestConfigHelper INSTANCE = new TestConfigHelper();
    }
}
