/*
 * Gives typed, named access to app state kept in the shared store PREFS: most getters read one key
 * with a fixed default, a few setters drop null or empty input, and the generic getX/putX methods
 * accept any key. Lists are stored as JSON array text and read back through parseStringList, which
 * yields an empty list for missing or malformed data. Two history strings grow by appending a
 * ';'-separated entry only when it differs from the last one: one for app versions and one for
 * device/OS signatures. BenchmarkSettings keeps GPU benchmark results in the same store, while
 * FeatureFlags and the special-mode flag live only in volatile static fields for the life of the
 * process. The promote-subscribe counter, the first-launch flag and the last promote show time
 * work together to decide when the promotion counter is reset.
 */
package app.preferences;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.EventHelper2;
import app.info.ProductInfo;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.google.common.collect.ImmutableSet;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.ModelPathDecoders;
import w.Size2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public final class AppSettings {
    /**
     * Fixed set of key names; Guava's ImmutableSet makes add or remove throw
     * UnsupportedOperationException. It holds the bare prefix registration_id, while
     * getRegistrationId stores under that prefix plus an upper-cased platform. Several keys
     * written below, such as CAMERA_SETTING_GPS and the launcher tile keys, are not in it.
     */
    public static final Set<String> KNOWN_PREFERENCE_KEYS = ImmutableSet.of(
            "InstallationId",
            "VERSION_UPGRADE_HISTORY",
            "SYSTEM_MEMORY_CACHE",
            "SRNumberOri",
            "SRNumberCurrent",
            "KEY_CURRENT_SRNUMBER_APP_VERSION",
            "CameraInfoCollectedV2",
            "IS_BRAND_SKU_PREVIEW_MODE",
            "INIT_RESPONSE_COUNTRY_CODE",
            "INIT_RESPONSE_AD_HOURS",
            "INIT_PARAMETERS",
            "ABOUT_LATEST_VERSION",
            "SETTING_LOCALE_CODE",
            "KEY_BUILT_IN_CONTENT_VERSION",
            "CAMERA_MAX_SIZE",
            "KEY_APP_VERSION_SPLASH_INIT_DONE",
            "HAD_RUN_GPU_BENCHMARK_5_54",
            "GPU_BENCHMARK_FPS",
            "GPU_BENCHMARK_VIDEO_FPS",
            "GPU_BENCHMARK_CPU_FPS",
            "GPU_BENCHMARK_GPU_FPS",
            "GPU_BENCHMARK_ESTIMATE_FPS_FRONT",
            "GPU_BENCHMARK_ESTIMATE_FPS_BACK",
            "HAD_SHOWN_OPENING_TUTORIAL_V6.2.5",
            "registration_id",
            "HAS_RUN_4_6_UPDATE",
            "HAS_RUN_4_8_UPDATE",
            "HAS_RUN_4_11_UPDATE",
            "HAS_RUN_4_14_UPDATE",
            "HAS_RUN_5_1_UPDATE",
            "ADVERTISING_ID");

    /**
     * The one store behind every persisted accessor in this class and in BenchmarkSettings, opened
     * under a fixed name; FeatureFlags and specialMode are not backed by it.
     */
    public static final ModelPathDecoders PREFS = new ModelPathDecoders("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");

    private static final String KEY_SETTING_LOCALE_CODE = "SETTING_LOCALE_CODE";
    private static final String KEY_HAD_SHOWN_OPENING_TUTORIAL = "HAD_SHOWN_OPENING_TUTORIAL_V6.2.5";
    private static final String KEY_APP_VERSION_OPENING_TUTORIAL = "KEY_APP_VERSION_OPENING_TUTORIAL";
    private static final String KEY_APP_VERSION_SPLASH_INIT_DONE = "KEY_APP_VERSION_SPLASH_INIT_DONE";
    /**
     * Separate from VERSION_UPGRADE_HISTORY: this key collects the device/OS signatures appended
     * by updateOsVersionHistory.
     */
    private static final String KEY_OS_VERSION_UPGRADE_HISTORY = "OS_VERSION_UPGRADE_HISTORY";

    /**
     * Defaults to false, so a fresh store reads as not yet collected.
     */
    public static boolean getCameraInfoCollected() {
        return PREFS.getBoolean("CameraInfoCollectedV2", false);
    }

    public static void setCameraInfoCollected(boolean value) {
        PREFS.putBoolean("CameraInfoCollectedV2", value);
    }

    public static boolean getBrandSkuPreviewMode() {
        return PREFS.getBoolean("IS_BRAND_SKU_PREVIEW_MODE", false);
    }

    public static void setBrandSkuPreviewMode(boolean value) {
        PREFS.putBoolean("IS_BRAND_SKU_PREVIEW_MODE", value);
    }

    public static String getInitResponseCountryCode() {
        return PREFS.getString("INIT_RESPONSE_COUNTRY_CODE", "");
    }

    /**
     * Null or empty codes are dropped, because TextUtils.isEmpty covers both. A blank response
     * therefore keeps the last stored country code instead of erasing it.
     */
    public static void setInitResponseCountryCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            PREFS.putString("INIT_RESPONSE_COUNTRY_CODE", code);
        }
    }

    /**
     * Returns -1 when nothing has been stored, which keeps "never set" apart from a real value of
     * 0 hours.
     */
    public static int getInitResponseAdHours() {
        return PREFS.getInt("INIT_RESPONSE_AD_HOURS", -1);
    }

    public static void setInitResponseAdHours(int hours) {
        PREFS.putInt("INIT_RESPONSE_AD_HOURS", hours);
    }

    public static String getInitParameters() {
        return PREFS.getString("INIT_PARAMETERS", "");
    }

    public static void setInitParameters(String parameters) {
        PREFS.putString("INIT_PARAMETERS", parameters);
    }

    /**
     * Reports only whether the key exists. This is needed because getCameraSettingGps falls back
     * to true, which would hide whether a value was ever chosen.
     */
    public static boolean hasCameraSettingGps() {
        return PREFS.contains("CAMERA_SETTING_GPS");
    }

    public static boolean getCameraSettingGps() {
        return PREFS.getBoolean("CAMERA_SETTING_GPS", true);
    }

    public static void setCameraSettingGps(boolean value) {
        PREFS.putBoolean("CAMERA_SETTING_GPS", value);
    }

    /**
     * Returns 0 until a value has been saved through setSystemMemoryCache.
     */
    public static int getSystemMemoryCache() {
        return PREFS.getInt("SYSTEM_MEMORY_CACHE", 0);
    }

    /**
     * Private writer; the public setSystemMemoryCache further down forwards here.
     */
    private static void saveSystemMemoryCache(int cache) {
        PREFS.putInt("SYSTEM_MEMORY_CACHE", cache);
    }

    public static String getOsVersionUpgradeHistory() {
        return PREFS.getString(KEY_OS_VERSION_UPGRADE_HISTORY, "");
    }

    private static void saveOsVersionUpgradeHistory(String value) {
        PREFS.putString(KEY_OS_VERSION_UPGRADE_HISTORY, value);
    }

    /**
     * Appends the current device/OS signature to the history when it differs from the last entry.
     */
    public static void updateOsVersionHistory() {
        // The signature has the form manufacturer:model:SDK_INT:Build.ID, for example M:P:33:X1.
        String current = ProductInfo.getManufacturer() + ":" + ProductInfo.getModel() + ":"
                + String.valueOf(Build.VERSION.SDK_INT) + ":" + Build.ID;
        String previous = getOsVersionUpgradeHistory();
        // On the first run the history is just the current signature, with no separator.
        if (previous.isEmpty()) {
            saveOsVersionUpgradeHistory(current);
        } else {
            // The last entry is the text after the final ';'. With no ';' present, lastIndexOf
            // gives -1 and the whole string is taken. Example: previous "M:P:33:A;M:P:34:B" yields
            // last "M:P:34:B".
            int i = previous.lastIndexOf(";");
            String last = previous.substring(i <= 0 ? 0 : i + 1, previous.length());
            // The comparison ignores case and looks only at the last entry. Returning to an older
            // signature is therefore appended again: A, then B, then A again gives A;B;A.
            if (!last.equalsIgnoreCase(current)) {
                saveOsVersionUpgradeHistory(previous + ";" + current);
            }
        }
    }

    public static String getVersionUpgradeHistory() {
        return PREFS.getString("VERSION_UPGRADE_HISTORY", "");
    }

    private static void setVersionUpgradeHistory(String value) {
        PREFS.putString("VERSION_UPGRADE_HISTORY", value);
    }

    /**
     * Generates a random UUID on the first call and stores it. Every later call returns the stored
     * value for as long as the key stays present.
     */
    public static String getInstallationId(Context context) {
        if (!PREFS.contains("InstallationId")) {
            String installationId = UUID.randomUUID().toString();
            PREFS.putString("InstallationId", installationId);
            return installationId;
        } else {
            return PREFS.getString("InstallationId", "");
        }
    }

    public static String getSrNumberOri() {
        return PREFS.getString("SRNumberOri", "");
    }

    public static void setSrNumberOri(String value) {
        PREFS.putString("SRNumberOri", value);
    }

    public static String getSrNumberCurrent() {
        return PREFS.getString("SRNumberCurrent", "");
    }

    public static void setSrNumberCurrent(String value) {
        PREFS.putString("SRNumberCurrent", value);
    }

    public static String getCurrentSrNumberAppVersion() {
        return PREFS.getString("KEY_CURRENT_SRNUMBER_APP_VERSION", "");
    }

    public static void setCurrentSrNumberAppVersion(String version) {
        PREFS.putString("KEY_CURRENT_SRNUMBER_APP_VERSION", version);
    }

    public static String getAboutLatestVersion() {
        return PREFS.getString("ABOUT_LATEST_VERSION", "");
    }

    public static void setAboutLatestVersion(String latestVersion) {
        // Null is ignored and the previous value stays; an empty string is still stored.
        if (null == latestVersion) {
            return;
        }
        PREFS.putString("ABOUT_LATEST_VERSION", latestVersion);
    }

    public static String getSettingLocaleCode() {
        return PREFS.getString(KEY_SETTING_LOCALE_CODE, "");
    }

    public static void setSettingLocaleCode(String code) {
        PREFS.putString(KEY_SETTING_LOCALE_CODE, code);
    }

    public static boolean getHadShownOpeningTutorial() {
        return PREFS.getBoolean(KEY_HAD_SHOWN_OPENING_TUTORIAL, false);
    }

    public static void setHadShownOpeningTutorial(boolean value) {
        PREFS.putBoolean(KEY_HAD_SHOWN_OPENING_TUTORIAL, value);
    }

    public static String getAppVersionOpeningTutorial() {
        return PREFS.getString(KEY_APP_VERSION_OPENING_TUTORIAL, "");
    }

    public static void setAppVersionOpeningTutorial(String version) {
        PREFS.putString(KEY_APP_VERSION_OPENING_TUTORIAL, version);
    }

    public static String getAppVersionSplashInitDone() {
        return PREFS.getString(KEY_APP_VERSION_SPLASH_INIT_DONE, "");
    }

    public static void setAppVersionSplashInitDone(String version) {
        PREFS.putString(KEY_APP_VERSION_SPLASH_INIT_DONE, version);
    }

    /**
     * Returns 0 when no built-in content version has been recorded.
     */
    public static int getBuiltInContentVersion() {
        return PREFS.getInt(KEY_BUILT_IN_CONTENT_VERSION, 0);
    }

    public static void setBuiltInContentVersion(int version) {
        PREFS.putInt(KEY_BUILT_IN_CONTENT_VERSION, version);
    }

    /**
     * The caller supplies the fallback, so before any setCameraMaxSize call the result is whatever
     * default the caller passes.
     */
    public static int getCameraMaxSize(int currentDefaultValue) {
        return PREFS.getInt(KEY_CAMERA_MAX_SIZE, currentDefaultValue);
    }

    public static void setCameraMaxSize(int size) {
        PREFS.putInt(KEY_CAMERA_MAX_SIZE, size);
    }

    /**
     * Falls back to an empty string when the key is absent.
     */
    @Nullable
    public static String getUnseenAigcPacks() {
        return PREFS.getString(KEY_UNSEEN_AIGC_PACKS, "");
    }

    public static void setUnseenAigcPacks(String packs) {
        PREFS.putString(KEY_UNSEEN_AIGC_PACKS, packs);
    }

    /**
     * The test console's switches (the brand colour-picker and SKU preview tools): the colour picker
     * modes, the SKU and SKU-set ids its tools show for, the export intensity and environment, and
     * the preview, live-look, layout and deep-link overrides. Nothing in this build fills them (the
     * console's query, YMKNetworkAPI.queryColorPickerInfo, is a stand-in: no console server is named), so they hold their
     * defaults: off, empty, 0, NONE. reset() puts them back to those before a new query.
     */
    public static final class FeatureFlags {
        /**
         * Each field is volatile, so a single write on one thread is visible to reads on other
         * threads. No lock spans several fields.
         */
        private static volatile boolean enabled;
        private static volatile boolean colorPickerEnabled;
        private static volatile boolean newColorPickerEnabled;
        /**
         * CopyOnWriteArrayList lets readers iterate while reset() clears the list from another
         * thread, without ConcurrentModificationException. The getters hand out these same list
         * objects, so a caller's edits change the shared flags.
         */
        private static final List<String> skuSetIds = new CopyOnWriteArrayList<>();
        private static final List<String> skuIds = new CopyOnWriteArrayList<>();
        private static volatile float exportIntensity;
        /**
         * Starts at NONE, the same value reset() restores.
         */
        private static volatile ColorPickerUnit.ConsoleEnv environment = ColorPickerUnit.ConsoleEnv.NONE;
        private static volatile boolean previewMode;
        private static volatile boolean hairThemeDisabled;
        private static volatile boolean longScreen;
        private static volatile boolean backToDeepLinkEnabled;
        /**
         * Starts empty, so isLiveLookEnabled is false until a GUID is assigned.
         */
        private static volatile String liveLookGuid = "";

        private FeatureFlags() {
        }

        /** True while the console's switches apply (SKU and template data come from its server). */
        public static boolean isEnabled() {
            return enabled;
        }

        public static boolean isColorPickerEnabled() {
            return colorPickerEnabled;
        }

        public static boolean isNewColorPickerEnabled() {
            return newColorPickerEnabled;
        }

        /** The SKU sets the colour picker's tools show for; empty: not in SKU-set mode. */
        public static List<String> getSkuSetIds() {
            return skuSetIds;
        }

        public static List<String> getSkuIds() {
            return skuIds;
        }

        /** The intensity an uploaded colour template is made with. */
        public static float getExportIntensity() {
            return exportIntensity;
        }

        /** The console environment SKU sets are uploaded to. */
        public static ColorPickerUnit.ConsoleEnv getEnvironment() {
            return environment;
        }

        /** True while SKUs are previewed from the console (the generic SKU download then waits). */
        public static boolean isPreviewMode() {
            return previewMode;
        }

        public static boolean isHairThemeDisabled() {
            return hairThemeDisabled;
        }

        /** The long-screen layout of the camera's hair panel (its menu without the bottom margin). */
        public static boolean isLongScreen() {
            return longScreen;
        }

        /** True when leaving the editor goes back to the deep link's source instead of the usual screen. */
        public static boolean isBackToDeepLinkEnabled() {
            return backToDeepLinkEnabled;
        }

        /** The look shown alone in the looks list while live-look mode is on; empty for none. */
        public static String getLiveLookGuid() {
            return liveLookGuid;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so either value means live-look is off.
         */
        public static boolean isLiveLookEnabled() {
            return !TextUtils.isEmpty(liveLookGuid);
        }

        /** Puts every switch back to its default (off, empty), as before a new console query. */
        public static void reset() {
            // reset() does not touch initQueried, so a marked init query survives a reset.
            enabled = false;
            colorPickerEnabled = false;
            newColorPickerEnabled = false;
            skuSetIds.clear();
            skuIds.clear();
            exportIntensity = 0f;
            environment = ColorPickerUnit.ConsoleEnv.NONE;
            previewMode = false;
            hairThemeDisabled = false;
            longScreen = false;
            backToDeepLinkEnabled = false;
            liveLookGuid = "";
        }

        /** Set once the app's init query has been made (the editor marks it before asking). */
        private static volatile boolean initQueried;

        public static void markInitQueried() {
            initQueried = true;
        }

        public static boolean isInitQueried() {
            return initQueried;
        }
    }

    /**
     * Benchmark figures live in PREFS like the outer settings. Floats default to 0f and sizes to 0
     * by 0 when no benchmark has been saved.
     */
    public static class BenchmarkSettings {
        public static boolean hasRunGpuBenchmark() {
            return PREFS.getBoolean("HAD_RUN_GPU_BENCHMARK_5_54", false);
        }

        public static void setHasRunGpuBenchmark(boolean value) {
            PREFS.putBoolean("HAD_RUN_GPU_BENCHMARK_5_54", value);
        }

        public static float getGpuFps() {
            return PREFS.getFloat("GPU_BENCHMARK_GPU_FPS", 0f);
        }

        public static void saveGpuFps(float fps) {
            PREFS.putFloat("GPU_BENCHMARK_GPU_FPS", fps);
        }

        public static float getCpuFps() {
            return PREFS.getFloat("GPU_BENCHMARK_CPU_FPS", 0f);
        }

        public static void saveCpuFps(float fps) {
            PREFS.putFloat("GPU_BENCHMARK_CPU_FPS", fps);
        }

        /**
         * Reads width and height from two separate keys; when neither was saved, the result is a
         * Size2 of 0 by 0.
         */
        public static Size2 getBenchmarkResolution() {
            return new Size2(
                    PREFS.getInt("GPU_BENCHMARK_RESOLUTION_WIDTH", 0),
                    PREFS.getInt("GPU_BENCHMARK_RESOLUTION_HEIGHT", 0));
        }

        /**
         * Writes width and then height as two keys. A null resolution throws NullPointerException
         * before anything is written.
         */
        public static void saveBenchmarkResolution(Size2 resolution) {
            PREFS.putInt("GPU_BENCHMARK_RESOLUTION_WIDTH", resolution.getWidth());
            PREFS.putInt("GPU_BENCHMARK_RESOLUTION_HEIGHT", resolution.getHeight());
        }

        /**
         * Kept apart from the benchmark resolution: saveBenchmarkResult does not write these keys,
         * only saveDeviceResolution does.
         */
        public static Size2 getDeviceResolution() {
            return new Size2(
                    PREFS.getInt("GPU_BENCHMARK_DEVICE_WIDTH", 0),
                    PREFS.getInt("GPU_BENCHMARK_DEVICE_HEIGHT", 0));
        }

        public static void saveDeviceResolution(Size2 resolution) {
            PREFS.putInt("GPU_BENCHMARK_DEVICE_WIDTH", resolution.getWidth());
            PREFS.putInt("GPU_BENCHMARK_DEVICE_HEIGHT", resolution.getHeight());
        }

        /**
         * The front and back estimates default to 0f and are written only by their own setters,
         * never by saveBenchmarkResult.
         */
        public static float getEstimateFpsFront() {
            return PREFS.getFloat("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", 0f);
        }

        public static void saveEstimateFpsFront(float fps) {
            PREFS.putFloat("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", fps);
        }

        public static float getEstimateFpsBack() {
            return PREFS.getFloat("GPU_BENCHMARK_ESTIMATE_FPS_BACK", 0f);
        }

        public static void saveEstimateFpsBack(float fps) {
            PREFS.putFloat("GPU_BENCHMARK_ESTIMATE_FPS_BACK", fps);
        }

        /**
         * Stores one run: the CPU and GPU figures as given, the overall benchmark FPS equal to
         * GPU, and the video FPS as the slower of the two. Example: CPU 24 and GPU 40 give a
         * benchmark of 40 and a video FPS of 24.
         */
        public static void saveBenchmarkResult(Size2 resolution, float CPU, float GPU) {
            BenchmarkSettings.saveCpuFps(CPU);
            BenchmarkSettings.saveGpuFps(GPU);
            BenchmarkSettings.saveBenchmarkFps(GPU);
            BenchmarkSettings.saveVideoFps(Math.min(CPU, GPU));
            BenchmarkSettings.saveBenchmarkResolution(resolution);
            // The done flag is written after all the figures, so within this sequence it is never
            // set ahead of the values it accompanies.
            BenchmarkSettings.setHasRunGpuBenchmark(true);
        }

        public static float getBenchmarkFps() {
            return PREFS.getFloat("GPU_BENCHMARK_FPS", 0f);
        }

        /**
         * Also written by saveBenchmarkResult, with the GPU figure.
         */
        public static void saveBenchmarkFps(float fps) {
            PREFS.putFloat("GPU_BENCHMARK_FPS", fps);
        }

        public static float getVideoFps() {
            return PREFS.getFloat("GPU_BENCHMARK_VIDEO_FPS", 0f);
        }

        /**
         * saveBenchmarkResult writes min(CPU, GPU) here.
         */
        public static void saveVideoFps(float fps) {
            PREFS.putFloat("GPU_BENCHMARK_VIDEO_FPS", fps);
        }

        /** The stored benchmark values as "KEY=value;..." under the keys they are stored under. */
        public static String getBenchmarkInfo() {
            // Example with benchmark 40, CPU 24, GPU 40, video 24 and no stored source:
            // GPU_BENCHMARK_FPS=40.0;GPU_BENCHMARK_CPU_FPS=24.0;GPU_BENCHMARK_GPU_FPS=40.0;GPU_BENCHMARK_VIDEO_FPS=24.0;BENCHMARK_DATA_COME_FROM=from_benchmark.
            // Floats print with a decimal point.
            return "GPU_BENCHMARK_FPS=" + getBenchmarkFps() + ";GPU_BENCHMARK_CPU_FPS=" + getCpuFps()
                    + ";GPU_BENCHMARK_GPU_FPS=" + getGpuFps() + ";GPU_BENCHMARK_VIDEO_FPS=" + getVideoFps()
                    + ";BENCHMARK_DATA_COME_FROM=" + getBenchmarkDataComeFrom();
        }

        public static boolean shouldSendBenchmarkResultEvent() {
            // True until markBenchmarkResultEventSent stores the flag, so a fresh store asks for
            // the event.
            return !PREFS.getBoolean("HAD_SENT_BENCHMARK_RESULT_EVENT", false);
        }

        public static void markBenchmarkResultEventSent() {
            PREFS.putBoolean("HAD_SENT_BENCHMARK_RESULT_EVENT", true);
        }

        public static String getBenchmarkDataComeFrom() {
            // Defaults to from_benchmark when no source was set.
            return PREFS.getString("BENCHMARK_DATA_COME_FROM", "from_benchmark");
        }

        public static void setBenchmarkDataComeFrom(String comeFrom) {
            PREFS.putString("BENCHMARK_DATA_COME_FROM", comeFrom);
        }
    }

    private static String getLiveCameraLookGuidListRaw() {
        // The null default lets parseStringList recognise an absent list and return an empty one
        // for it.
        return PREFS.getString("LIVE_CAMERA_LOOK_GUID_LIST", null);
    }

    private static String getLiveCameraLookSkuListRaw() {
        return PREFS.getString("LIVE_CAMERA_LOOK_SKU_LIST", null);
    }

    /**
     * Turns JSON array text into a new mutable list, converting each element to text with
     * optString. A null input gives an empty list. Text that is not a JSON array makes the
     * JSONArray constructor throw before any element is added, so the exception is printed and the
     * list comes back empty. Example: ["a","b"] gives [a, b].
     */
    @NonNull
    public static List<String> parseStringList(String rawData) {
        List<String> stringList = new ArrayList<>();
        try {
            if (rawData != null) {
                JSONArray jsonArray = new JSONArray(rawData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String sku = jsonArray.optString(i);
                    stringList.add(sku);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }

    // Panels and SKUs whose data the splash screen still has to refresh; stored as JSON arrays, as above.
    public static List<String> getPendingPanels() {
        return parseStringList(PREFS.getString("PENDING_PANEL_LIST", null));
    }

    public static void setPendingPanels(List<String> panels) {
        // Serialises through the JSONArray collection constructor. The text round-trips through
        // getPendingPanels via parseStringList.
        PREFS.putString("PENDING_PANEL_LIST", new JSONArray(panels).toString());
    }

    public static List<String> getPendingSkus() {
        return parseStringList(PREFS.getString("PENDING_SKU_LIST", null));
    }

    public static void setPendingSkus(List<String> skus) {
        PREFS.putString("PENDING_SKU_LIST", new JSONArray(skus).toString());
    }

    /**
     * Returns an empty list when the key was never written or holds text that is not a JSON array.
     */
    public static List<String> getLiveCameraLookGuidList() {
        return parseStringList(getLiveCameraLookGuidListRaw());
    }

    public static List<String> getLiveCameraLookSkuList() {
        return parseStringList(getLiveCameraLookSkuListRaw());
    }

    /**
     * Builds the array one element at a time, producing the same JSON array text that
     * parseStringList reads back.
     */
    public static void putLiveCameraLookGuidList(List<String> guidList) {
        JSONArray jsonArray = new JSONArray();
        for (String guid : guidList) {
            jsonArray.put(guid);
        }
        putLiveCameraLookGuidListRaw(jsonArray.toString());
    }

    public static void putLiveCameraLookSkuList(List<String> skuList) {
        JSONArray jsonArray = new JSONArray();
        for (String sku : skuList) {
            jsonArray.put(sku);
        }
        putLiveCameraLookSkuListRaw(jsonArray.toString());
    }

    private static void putLiveCameraLookGuidListRaw(String serializedData) {
        PREFS.putString("LIVE_CAMERA_LOOK_GUID_LIST", serializedData);
    }

    private static void putLiveCameraLookSkuListRaw(String serializedData) {
        PREFS.putString("LIVE_CAMERA_LOOK_SKU_LIST", serializedData);
    }

    /**
     * Special mode: the app was opened for one limited job, so only the library picker and the
     * editor stay usable and the splash skips the startup work. Nothing in this build enters it.
     */
    private static volatile boolean specialMode;

    public static boolean isSpecialMode() {
        return specialMode;
    }

    /**
     * The flag and the GUID sit under separate keys and are written independently, so setting one
     * does not change the other.
     */
    public static boolean isLookCreationMode() {
        return PREFS.getBoolean("IS_LOOK_CREATION_MODE", false);
    }

    public static String getLookCreationModeGuid() {
        return PREFS.getString("LOOK_CREATION_MODE_GUID", "");
    }

    public static void putLookCreationMode(boolean value) {
        PREFS.putBoolean("IS_LOOK_CREATION_MODE", value);
    }

    public static void putLookCreationModeGuid(String value) {
        PREFS.putString("LOOK_CREATION_MODE_GUID", value);
    }

    public static String getRegistrationId(String platform) {
        // The key is the bare prefix plus the platform upper-cased with Locale.US, so it stays the
        // same whatever the device locale. Platform "abc" reads registration_idABC. A null
        // platform throws NullPointerException.
        return PREFS.getString("registration_id" + platform.toUpperCase(Locale.US), "");
    }

    public static void putRegistrationId(String platform, String value) {
        PREFS.putString("registration_id" + platform.toUpperCase(Locale.US), value);
    }

    /**
     * Can be negative, because initPromoteCountingOnFirstLaunch seeds it with -skipCount.
     */
    public static int getPromoteSubscribeCounting() {
        return PREFS.getInt(KEY_LAUNCHER_PROMOTE_SUBSCRIBE_COUNTING, 0);
    }

    public static void incrementPromoteSubscribeCounting() {
        // Reads the stored value and writes it back plus 1.
        PREFS.putInt(KEY_LAUNCHER_PROMOTE_SUBSCRIBE_COUNTING, getPromoteSubscribeCounting() + 1);
    }

    public static void initPromoteCountingOnFirstLaunch(int skipCount) {
        // Runs once per store. The first-launch flag defaults to true and is flipped to false
        // here, so later calls do nothing. With skipCount 3 the counter starts at -3, and three
        // increments bring it to 0.
        if (PREFS.getBoolean(KEY_LAUNCHER_FIRST_LAUNCH, true)) {
            PREFS.putInt(KEY_LAUNCHER_PROMOTE_SUBSCRIBE_COUNTING, -skipCount);
            PREFS.putBoolean(KEY_LAUNCHER_FIRST_LAUNCH, false);
        }
    }

    public static void resetPromoteSubscribeCounting() {
        // Both conditions are required: isPromoteIapDue must report the last show time as expired,
        // and the counter must have left the negative skip range. Example: a counter of -2 leaves
        // everything unchanged; a counter of 5 while due records the current time and sets the
        // counter to 0.
        if (isPromoteIapDue() && getPromoteSubscribeCounting() >= 0) {
            // Recording the time here means the next isPromoteIapDue check is made against this
            // moment.
            recordPromoteIapShowTime();
            PREFS.putInt(KEY_LAUNCHER_PROMOTE_SUBSCRIBE_COUNTING, 0);
        }
    }

    public static long getLauncherResumeCount() {
        // A long counter, 0 until the first increment is stored.
        return PREFS.getLong(KEY_LAUNACHER_RESUME_COUNT, 0L);
    }

    public static void incrementLauncherResumeCount() {
        PREFS.putLong(KEY_LAUNACHER_RESUME_COUNT, getLauncherResumeCount() + 1);
    }

    public static boolean getEnableMagicAvatar() {
        // Defaults to true, so the feature reads as enabled until false is stored under
        // ENABLE_MAGIC_AVATAR.
        return PREFS.getBoolean(KEY_ENABLE_MAGIC_AVATAR, true);
    }

    public static boolean isPreviewSizeFrontSent() {
        // The front and back preview-size flags are stored separately and both default to false.
        return PREFS.getBoolean(KEY_IS_PREVIEW_SIZE_FRONT_SENT, false);
    }

    public static void setPreviewSizeFrontSent(boolean sent) {
        PREFS.putBoolean(KEY_IS_PREVIEW_SIZE_FRONT_SENT, sent);
    }

    public static boolean isPreviewSizeBackSent() {
        return PREFS.getBoolean(KEY_IS_PREVIEW_SIZE_BACK_SENT, false);
    }

    public static void setPreviewSizeBackSent(boolean sent) {
        PREFS.putBoolean(KEY_IS_PREVIEW_SIZE_BACK_SENT, sent);
    }

    public static void setUmaFileDeleted(boolean deleted) {
        PREFS.putBoolean(KEY_IS_UMA_FILE_DELETED, deleted);
    }

    public static boolean isUmaFileDeleted() {
        // Defaults to false until setUmaFileDeleted stores true.
        return PREFS.getBoolean(KEY_IS_UMA_FILE_DELETED, false);
    }

    /**
     * AI Agent Tile - Test AI Agent Config
     */
    public static boolean isTestAiAgentEnabled() {
        // Defaults to true when the key is absent.
        return PREFS.getBoolean(KEY_TEST_AI_AGENT_ENABLED, true);
    }

    public static void setTestAiAgentEnabled(boolean enable) {
        PREFS.putBoolean(KEY_TEST_AI_AGENT_ENABLED, enable);
    }

    /**
     * Launcher tiles - New Status
     */
    private static final String KEY_LAUNCHER_AI_AGENT_TAB_NEW_STATUS = "LAUNCHER_AI_AGENT_TAB_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_AGING_TILE_NEW_STATUS = "LAUNCHER_AI_AGING_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_SCENE_TILE_NEW_STATUS = "LAUNCHER_AI_SCENE_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_GROUP_PHOTO_TILE_NEW_STATUS = "LAUNCHER_AI_GROUP_PHOTO_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_EXPRESSION_TILE_NEW_STATUS = "LAUNCHER_AI_EXPRESSION_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_HEADSHOT_TILE_NEW_STATUS = "LAUNCHER_AI_HEADSHOT_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_HAIRSTYLE_TILE_NEW_STATUS = "LAUNCHER_AI_HAIRSTYLE_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_PHOTO_REPAIR_TILE_NEW_STATUS = "LAUNCHER_PHOTO_REPAIR_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_AI_CLOTHING_TILE_NEW_STATUS = "LAUNCHER_AI_CLOTHING_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_FACE_RESHAPE_TILE_NEW_STATUS = "LAUNCHER_FACE_RESHAPE_TILE_NEW_STATUS";
    private static final String KEY_LAUNCHER_BODY_TILE_NEW_STATUS = "LAUNCHER_BODY_TILE_NEW_STATUS";

    /**
     * AI Agent Tab - whether the stored status differs from 1
     */
    public static boolean isAiAgentTabUnseen() {
        // Reads as unseen only when a value other than 1 is stored. The default 1, and
        // markAiAgentTabNew, which writes 1, both make this false.
        return PREFS.getInt(KEY_LAUNCHER_AI_AGENT_TAB_NEW_STATUS, 1) != 1;
    }

    public static void markAiAgentTabNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_AGENT_TAB_NEW_STATUS, 1);
    }

    /**
     * Each tile marker writes its own fixed status value, mostly 1. Headshot writes 3, wardrobe 2,
     * body 4 and image-to-video 2.
     */
    public static void markAiAgingTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_AGING_TILE_NEW_STATUS, 1);
    }

    public static void markAiSceneTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_SCENE_TILE_NEW_STATUS, 1);
    }

    public static void markAiGroupPhotoTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_GROUP_PHOTO_TILE_NEW_STATUS, 1);
    }

    public static void markAiExpressionTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_EXPRESSION_TILE_NEW_STATUS, 1);
    }

    public static void markAiHeadshotTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_HEADSHOT_TILE_NEW_STATUS, 3);
    }

    public static void markAiHairstyleTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_HAIRSTYLE_TILE_NEW_STATUS, 1);
    }

    public static void markPhotoRepairTileNew() {
        PREFS.putInt(KEY_LAUNCHER_PHOTO_REPAIR_TILE_NEW_STATUS, 1);
    }

    public static void markAiClothingTileNew() {
        PREFS.putInt(KEY_LAUNCHER_AI_CLOTHING_TILE_NEW_STATUS, 1);
    }

    public static void markAiWardrobeTileNew() {
        // Writes 2, the exact value isAiWardrobeTileUnseen compares against, so after this call
        // the wardrobe tile reads as seen.
        PREFS.putInt(KEY_LAUNCHER_AI_WARDROBE_TILE_NEW_STATUS, 2);
    }

    public static void markFaceReshapeTileNew() {
        PREFS.putInt(KEY_LAUNCHER_FACE_RESHAPE_TILE_NEW_STATUS, 1);
    }

    public static void markBodyTileNew() {
        PREFS.putInt(KEY_LAUNCHER_BODY_TILE_NEW_STATUS, 4);
    }

    /**
     * Image to Image Tile - New Status
     */
    private static final String KEY_LAUNCHER_IMAGE_TO_IMAGE_TILE_NEW_STATUS = "LAUNCHER_IMAGE_TO_IMAGE_TILE_NEW_STATUS";

    public static void markImageToImageTileNew() {
        PREFS.putInt(KEY_LAUNCHER_IMAGE_TO_IMAGE_TILE_NEW_STATUS, 1);
    }

    /**
     * Text to Image Tile - New Status
     */
    private static final String KEY_LAUNCHER_TEXT_TO_IMAGE_TILE_NEW_STATUS = "LAUNCHER_TEXT_TO_IMAGE_TILE_NEW_STATUS";

    public static void markTextToImageTileNew() {
        PREFS.putInt(KEY_LAUNCHER_TEXT_TO_IMAGE_TILE_NEW_STATUS, 1);
    }

    /**
     * Image to Video Tile - New Status
     */
    private static final String KEY_LAUNCHER_IMAGE_TO_VIDEO_TILE_NEW_STATUS = "LAUNCHER_IMAGE_TO_VIDEO_TILE_NEW_STATUS";

    public static void markImageToVideoTileNew() {
        PREFS.putInt(KEY_LAUNCHER_IMAGE_TO_VIDEO_TILE_NEW_STATUS, 2);
    }

    /**
     * Video Enhance Tile - New Status
     */
    private static final String KEY_LAUNCHER_VIDEO_ENHANCE_TILE_NEW_STATUS = "LAUNCHER_VIDEO_ENHANCE_TILE_NEW_STATUS";

    public static void markVideoEnhanceTileNew() {
        PREFS.putInt(KEY_LAUNCHER_VIDEO_ENHANCE_TILE_NEW_STATUS, 1);
    }

    /**
     * AI Wardrobe Tile - New Status
     */
    private static final String KEY_LAUNCHER_AI_WARDROBE_TILE_NEW_STATUS = "LAUNCHER_AI_WARDROBE_TILE_NEW_STATUS";

    public static boolean isAiWardrobeTileUnseen() {
        // The default 0 differs from 2, so with nothing stored the tile reads as unseen until
        // markAiWardrobeTileNew stores 2.
        return PREFS.getInt(KEY_LAUNCHER_AI_WARDROBE_TILE_NEW_STATUS, 0) != 2;
    }

    /**
     * Rule-based Notification Config
     */
    public static boolean isRuleBasedNotificationDisabled() {
        // Defaults to false, so rule-based notifications count as enabled until true is stored.
        return PREFS.getBoolean("IS_DISABLE_RULE_BASED_NOTIFICATION", false);
    }

    public static void setDisableRuleBasedNotification(boolean disable) {
        PREFS.putBoolean("IS_DISABLE_RULE_BASED_NOTIFICATION", disable);
    }

    private static final String KEY_ADVERTISING_ID = "ADVERTISING_ID";

    public static String getAdvertisingId() {
        // Empty string until an advertising ID has been saved.
        return PREFS.getString(KEY_ADVERTISING_ID, "");
    }

    public static void setAdvertisingId(String id) {
        PREFS.putString(KEY_ADVERTISING_ID, id);
    }

    /**
     * These are compile-time constants used only inside method bodies, so declaring them after the
     * methods that use them compiles normally.
     */
    private static final String KEY_MINERIX_EVENT_ENABLED = "MINERIX_EVENT_ENABLED";
    private static final String KEY_TEST_AI_AGENT_ENABLED = "TEST_AI_AGENT_ENABLED";
    private static final String KEY_UNSEEN_AIGC_PACKS = "UNSEEN_AIGC_PACKS";
    private static final String KEY_AI_NOTIFICATION_DIALOG_DISMISS_TIME = "AI_NOTIFICATION_DIALOG_DISMISS_TIME";
    private static final String KEY_LAUNACHER_RESUME_COUNT = "LAUNCHER_RESUME_COUNT";
    private static final String KEY_LAUNCHER_PROMOTE_SUBSCRIBE_COUNTING = "LAUNCHER_PROMOTE_SUBSCRIBE_COUNTING";
    private static final String KEY_LAUNCHER_FIRST_LAUNCH = "LAUNCHER_FIRST_LAUNCH";
    private static final String KEY_ENABLE_MAGIC_AVATAR = "ENABLE_MAGIC_AVATAR";
    private static final String KEY_BUILT_IN_CONTENT_VERSION = "KEY_BUILT_IN_CONTENT_VERSION";
    private static final String KEY_IS_PREVIEW_SIZE_FRONT_SENT = "IS_PREVIEW_SIZE_FRONT_SENT";
    private static final String KEY_IS_PREVIEW_SIZE_BACK_SENT = "IS_PREVIEW_SIZE_BACK_SENT";
    private static final String KEY_IS_UMA_FILE_DELETED = "IS_UMA_FILE_DELETED";
    private static final String KEY_CAMERA_MAX_SIZE = "CAMERA_MAX_SIZE";
    private static final String KEY_CM_TRIAL_USER_EMAIL = "CM_TRIAL_USER_EMAIL";
    private static final String KEY_CM_SUNSET_TIME = "CM_SUNSET_TIME";
    private static final String KEY_LAST_PROMOTE_IAP_SHOW_TIME = "LAST_PROMOTE_IAP_SHOW_TIME";

    public static void setMinerixEventEnabled(boolean value) {
        PREFS.putBoolean(KEY_MINERIX_EVENT_ENABLED, value);
    }

    public static void setSystemMemoryCache(int cache) {
        // Public entry point for the private saveSystemMemoryCache.
        AppSettings.saveSystemMemoryCache(cache);
    }

    /**
     * Appends the version to the upgrade history when it differs from the last entry.
     * Returns true when the history was changed.
     */
    public static boolean updateVersionHistory(@Nullable String versionHistory) {
        // Null is rejected before any read; the history stays unchanged and the method reports no
        // change.
        if (null == versionHistory) {
            return false;
        }

        String previous = AppSettings.getVersionUpgradeHistory();
        // For the first recorded version, this path flags a first install through
        // PelneVelRepository, stores the version as the whole history and sends the device info
        // event. CloudSettingUtils is not reset on this path.
        if (previous.isEmpty()) {
            com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository.setFirstInstall(true);
            AppSettings.setVersionUpgradeHistory(versionHistory);
            logDeviceInfo();
            return true;
        }

        int i = previous.lastIndexOf(";");
        // Uses the same last-entry rule as updateOsVersionHistory. Example: history "a;b" with
        // versionHistory "c" becomes "a;b;c" and returns true. With "B" nothing changes, since the
        // comparison ignores case. Only this changed-version path resets the cloud-setting request
        // time.
        String last = previous.substring(i <= 0 ? 0 : i + 1, previous.length());
        if (!last.equalsIgnoreCase(versionHistory)) {
            AppSettings.setVersionUpgradeHistory(previous + ";" + versionHistory);
            logDeviceInfo();
            CloudSettingUtils.INSTANCE.resetRequestTime();
            return true;
        }

        return false;
    }

    public static void clearAll() {
        // Delegates to PREFS.clearAll; if that removes InstallationId, the next getInstallationId
        // generates a new UUID.
        PREFS.clearAll();
    }

    public static boolean containsKey(@NonNull String key) {
        // This and the generic accessors below take any key string, including keys not in
        // KNOWN_PREFERENCE_KEYS, and pass it unchanged to PREFS.
        return PREFS.contains(key);
    }

    public static int getInt(@NonNull String key, int defaultValue) {
        return PREFS.getInt(key, defaultValue);
    }

    public static void putInt(@NonNull String key, int value) {
        PREFS.putInt(key, value);
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return PREFS.getBoolean(key, defaultValue);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        PREFS.putBoolean(key, value);
    }

    @SuppressWarnings("NullableProblems")
    public static String getString(@NonNull String key, @Nullable String defaultValue) {
        // Unlike the typed getters above, this passes the caller's default through unchanged, so
        // the result can be null when the key is absent and null was given.
        return PREFS.getString(key, defaultValue);
    }

    public static void putString(@NonNull String key, @Nullable String value) {
        PREFS.putString(key, value);
    }

    public static long getLong(@NonNull String key, long defaultValue) {
        return PREFS.getLong(key, defaultValue);
    }

    public static void putLong(@NonNull String key, long value) {
        PREFS.putLong(key, value);
    }

    public static float getFloat(@NonNull String key, float defaultValue) {
        return PREFS.getFloat(key, defaultValue);
    }

    public static void putFloat(@NonNull String key, float value) {
        PREFS.putFloat(key, value);
    }

    public static long getAiNotificationDialogDismissTime() {
        // Returns 0L when no dismissal time has been stored.
        return PREFS.getLong(KEY_AI_NOTIFICATION_DIALOG_DISMISS_TIME, 0L);
    }

    public static void setAiNotificationDialogDismissTime(long timestamp) {
        PREFS.putLong(KEY_AI_NOTIFICATION_DIALOG_DISMISS_TIME, timestamp);
    }

    @NonNull
    public static String getCMTrialUserEmail() {
        // Falls back to an empty string when no email is stored.
        return PREFS.getString(KEY_CM_TRIAL_USER_EMAIL, "");
    }

    public static void setCMSunsetTime(long timestamp) {
        PREFS.putLong(KEY_CM_SUNSET_TIME, timestamp);
    }

    public static boolean isPromoteIapDue() {
        // Passes the last show time (0L when never recorded) and one day in milliseconds
        // (86,400,000) to StoreAppUtils.isRequestExpired. resetPromoteSubscribeCounting consults
        // this before zeroing the counter.
        return StoreAppUtils.isRequestExpired(
                PREFS.getLong(KEY_LAST_PROMOTE_IAP_SHOW_TIME, 0L), TimeUnit.DAYS.toMillis(1L));
    }

    public static void recordPromoteIapShowTime() {
        PREFS.putLong(KEY_LAST_PROMOTE_IAP_SHOW_TIME, System.currentTimeMillis());
    }

    public static void logDeviceInfo() {
        // Sends one string event named DeviceInfo, carrying the text DeviceUtils builds from the
        // application context held by AppGlobals. updateVersionHistory calls it whenever the
        // history changes.
        EventHelper2.sendStringEvent("DeviceInfo", DeviceUtils.getDeviceInfo(app.context.AppGlobals.getContext()));
    }

    // Callers name these writes put...; they hand on to the set... methods above.
    public static void putCameraSettingGps(boolean value) {
        setCameraSettingGps(value);
    }

    public static void putBuiltInContentVersion(int version) {
        setBuiltInContentVersion(version);
    }

    public static void putUnseenAigcPacks(String packs) {
        setUnseenAigcPacks(packs);
    }

    public static void putDisableRuleBasedNotification(boolean disable) {
        setDisableRuleBasedNotification(disable);
    }

    public static void putAiNotificationDialogDismissTime(long timestamp) {
        setAiNotificationDialogDismissTime(timestamp);
    }

    public static String getTrialUserEmail() {
        // Alias of getCMTrialUserEmail, so it also returns an empty string when nothing is stored.
        return getCMTrialUserEmail();
    }
}
