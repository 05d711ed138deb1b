/*
 * Wraps one named key-value store with typed accessors, one get/set pair per setting, split into
 * three groups. The outer class holds general app state, GpuBenchmarkPreference holds benchmark
 * results, and ConsultationPreference holds consultation-mode data. All three groups share the
 * same store and key namespace through the private typed helpers at the top. A few methods keep
 * more than one value under a key: the upgrade histories append ';'-separated entries, and string
 * lists are stored as JSON array text. copyPreferences pulls the keys in COPIED_KEYS from
 * PreferenceHelper.getSettings() once, guarded by a flag kept in this same store.
 */
package com.torletro.youcammakeup.kernelctrl.preference;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.app.VersionInfo;
import com.pf.common.AppContext;
import com.pf.common.android.DeviceUtils;
import app.preferences.AppSettings;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ModelPathDecoders;
import com.pf.common.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final class with only static members; all state lives in PREFERENCES, so two callers anywhere in
 * the app see the same values for the same key.
 */
public final class QuickLaunchPreferenceHelper {

    private static final Set<String> RESERVED_KEYS = ImmutableSet.of(
        "InstallationId",
        "VERSION_UPGRADE_HISTORY",
        "SYSTEM_MEMORY_CACHE",
        "SRNumberOri",
        "SRNumberCurrent",
        "KEY_CURRENT_SRNUMBER_APP_VERSION",

        "CameraInfoCollectedV2",
        "SKU_LOOK_INPUT_BRAND_ID",
        "CONSULTATION_EXPIRED_DATE",
        "CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING",
        "CONSULTATION_BRAND_SETTING_JSON_CACHE",
        "CONSULTATION_IS_FROM_DEEP_LINK",
        "CONSULTATION_IS_PREVIEW_MODE",
        "CONSULTATION_IS_ACTIVATE",
        "IS_BRAND_SKU_PREVIEW_MODE",

        "INIT_RESPONSE_COUNTRY_CODE",
        "INIT_RESPONSE_AD_HOURS",

        "INIT_PARAMETERS",

        "ABOUT_LATEST_VERSION",

        "SETTING_LOCALE_CODE",

        "KEY_BUILT_IN_CONTENT_VERSION",

        "CAMERA_MAX_SIZE",

        "KEY_APP_VERSION_SPLASH_INIT_DONE",

        "HAD_RUN_GPU_BENCHMARK_5_51",
        "GPU_BENCHMARK_FPS",
        "GPU_BENCHMARK_VIDEO_FPS",
        "GPU_BENCHMARK_CPU_FPS",
        "GPU_BENCHMARK_GPU_FPS",
        "GPU_BENCHMARK_ESTIMATE_FPS_FRONT",
        "GPU_BENCHMARK_ESTIMATE_FPS_BACK",

        "HAD_SHOWN_OPENING_TUTORIAL_V5.45.0",

        "registration_id",

        "HAS_RUN_4_6_UPDATE",

        "HAS_RUN_4_8_UPDATE",

        "HAS_RUN_4_11_UPDATE",

        "HAS_RUN_4_14_UPDATE",

        "HAS_RUN_5_1_UPDATE",

        "ADVERTISING_ID"
    );

    /**
     * The single backing store for every accessor in this class and its nested classes, opened
     * under the name YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING.
     */
    private static final ModelPathDecoders PREFERENCES = new ModelPathDecoders("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");

    /**
     * Keys that copyPreferences takes from the general settings; the one entry here is the key
     * later read by isCameraGpsEnabled and hasCameraGpsSetting.
     */
    private static final Set<String> COPIED_KEYS = ImmutableSet.of(
            "CAMERA_SETTING_GPS"
    );

    /**
     * Reports whether the key is present at all, which lets callers tell "never set" apart from
     * "set to the default value".
     */
    private static boolean contains(String key) {
        return PREFERENCES.contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        PREFERENCES.putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PREFERENCES.getBoolean(key, defaultValue);
    }

    private static void putInt(String key, int value) {
        PREFERENCES.putInt(key, value);
    }

    private static int getInt(String key, int defaultValue) {
        return PREFERENCES.getInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        PREFERENCES.putLong(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return PREFERENCES.getLong(key, defaultValue);
    }

    private static void putFloat(String key, float value) {
        PREFERENCES.putFloat(key, value);
    }

    private static float getFloat(String key, float defaultValue) {
        return PREFERENCES.getFloat(key, defaultValue);
    }

    private static void putString(String key, String value) {
        PREFERENCES.putString(key, value);
    }

    private static String getString(String key, String defaultValue) {
        return PREFERENCES.getString(key, defaultValue);
    }

    /**
     * Unlike the other writers, this one goes through putStringSetIfChanged on the store rather
     * than a plain put.
     */
    private static void putStringSet(String key, Set<String> set) {
        PREFERENCES.putStringSetIfChanged(key, set);
    }

    /**
     * Returns defaultSet itself when nothing is stored, so the caller gets back whatever set it
     * passed in.
     */
    private static Set<String> getStringSet(String key, Set<String> defaultSet) {
        return PREFERENCES.getStringSet(key, defaultSet);
    }

    private static void remove(String key) {
        PREFERENCES.removeKey(key);
    }

    /**
     * Wipes the whole store, including the copy flag read by copyPreferences and the installation
     * id.
     */
    public static void clear() {
        PREFERENCES.clearAll();
    }

    // Copies the selected keys from the general preferences once.
    public static void copyPreferences() {
        // The flag lives in this same store, so once it is gone the next call copies again and
        // overwrites any current value of the copied keys.
        if (PREFERENCES.getBoolean("PREFERENCES_COPIED_SINCE_5_12", false))
            return;
        // Predicates.in(COPIED_KEYS) matches only keys in that set, so every other general setting
        // is left out of this store.
        PreferenceUtils.copyMatchingPreferences(PreferenceHelper.getSettings(), PREFERENCES, Predicates.in(COPIED_KEYS));
        // Set only after the copy returns; if the copy throws, the flag stays unset and the next
        // call retries.
        PREFERENCES.putBoolean("PREFERENCES_COPIED_SINCE_5_12", true);
    }

    public static String getInstallationId(Context context) {
        // Tests presence rather than emptiness, so a stored value is returned as it is and a new
        // UUID is made only when the key is absent.
        if (PREFERENCES.contains("InstallationId"))
            return getString("InstallationId", "");

        // A random UUID is generated and stored on first use; later calls return that same string
        // until the store is cleared.
        String newUUID = UUID.randomUUID().toString();
        putString("InstallationId", newUUID);
        return newUUID;
    }

    public static int getSystemMemoryCache() {
        // Returns 0 when no size has been recorded yet.
        return getInt("SYSTEM_MEMORY_CACHE", 0);
    }

    public static void setSystemMemoryCache(int memorySize) {
        putInt("SYSTEM_MEMORY_CACHE", memorySize);
    }

    public static String getOsVersionUpgradeHistory() {
        return getString("OS_VERSION_UPGRADE_HISTORY", "");
    }

    // Appends the current entry unless it equals the last recorded one.
    public static void updateOsVersionUpgradeHistory() {
        // Builds one entry as name:version:SDK_INT:Build.ID, so a change in the app version or in
        // the OS build both count as a new entry.
        StringBuilder parameterBuilder = new StringBuilder();
        parameterBuilder.append(VersionInfo.getName());
        parameterBuilder.append(':');
        parameterBuilder.append(VersionInfo.getVersion());
        parameterBuilder.append(':');
        parameterBuilder.append(Build.VERSION.SDK_INT);
        parameterBuilder.append(':');
        parameterBuilder.append(Build.ID);

        final String currentParameter = parameterBuilder.toString();

        String historyString = getString("OS_VERSION_UPGRADE_HISTORY", "");
        // With no history, the current entry becomes the whole string and no separator is written.
        if (historyString.isEmpty())
            putString("OS_VERSION_UPGRADE_HISTORY", currentParameter);
        else
        {
            // Finds the last ';' so only the newest entry is compared. For "a;b", lastIndexOf
            // gives 1, start becomes 2, and the last entry is "b". With no ';', lastIndexOf gives
            // -1 and start becomes 0, so the whole string is compared.
            int start = historyString.lastIndexOf(";");
            start = start <= 0 ? 0 : start + 1;
            String lastParameter = historyString.substring(start, historyString.length());

            // The comparison ignores case, and only a differing entry is appended. Repeated
            // launches on the same app and OS build therefore leave the history unchanged.
            if (!lastParameter.equalsIgnoreCase(currentParameter))
                putString("OS_VERSION_UPGRADE_HISTORY", historyString + ";" + currentParameter);
        }
    }

    public static String getVersionUpgradeHistory() {
        return getString("VERSION_UPGRADE_HISTORY", "");
    }

    // Returns true when versionInfo differs from the last recorded version, including when no history exists yet
    public static boolean updateVersionUpgradeHistory(String versionInfo) {
        // A null version returns false without reading or writing the history.
        if (versionInfo == null)
            return false;

        String historyString = getString("VERSION_UPGRADE_HISTORY", "");
        // The first recorded version counts as a change: it is stored alone, device info is
        // logged, and true is returned.
        if (historyString.isEmpty()) {
            putString("VERSION_UPGRADE_HISTORY", versionInfo);
            AppSettings.logDeviceInfo();
            return true;
        }

        // Same last-entry lookup as in updateOsVersionUpgradeHistory. History "x;y" compares
        // against "y", while history "x" compares against "x".
        int start = historyString.lastIndexOf(";");
        start = start <= 0 ? 0 : start + 1;
        String lastParameter = historyString.substring(start, historyString.length());

        // Case is ignored, so "ABC" after "abc" counts as unchanged and nothing is appended or
        // logged.
        if (!lastParameter.equalsIgnoreCase(versionInfo)) {
            putString("VERSION_UPGRADE_HISTORY", historyString + ";" + versionInfo);
            AppSettings.logDeviceInfo();

            return true;
        }
        else
            return false;
    }

    public static String getSRNumberOri() {
        return getString("SRNumberOri", "");
    }

    public static void setSRNumberOri(String SRNumberOri) {
        putString("SRNumberOri", SRNumberOri);
    }

    public static String getSRNumberCurrent() {
        return getString("SRNumberCurrent", "");
    }

    public static void setSRNumberCurrent(String SRNumberCurrent) {
        putString("SRNumberCurrent", SRNumberCurrent);
    }

    public static String getCurrentSRNumberAppVersion() {
        return getString("KEY_CURRENT_SRNUMBER_APP_VERSION", "");
    }

    public static void setCurrentSRNumberAppVersion(String appVersion) {
        putString("KEY_CURRENT_SRNUMBER_APP_VERSION", appVersion);
    }

    public static boolean isCameraInfoCollected() {
        return getBoolean("CameraInfoCollectedV2", false);
    }

    public static void setCameraInfoCollected(boolean collected) {
        putBoolean("CameraInfoCollectedV2", collected);
    }

    public static void setBrandSkuPreviewMode(boolean enable) {
        putBoolean("IS_BRAND_SKU_PREVIEW_MODE", enable);
    }

    public static boolean isBrandSkuPreviewMode() {
        return getBoolean("IS_BRAND_SKU_PREVIEW_MODE", false);
    }

    public static void setLookCreationMode(boolean enable) {
        putBoolean("IS_LOOK_CREATION_MODE", enable);
    }

    public static boolean isLookCreationMode() {
        return getBoolean("IS_LOOK_CREATION_MODE", false);
    }

    public static void setLookCreationModeGuid(String shareCodeGuid) {
        putString("LOOK_CREATION_MODE_GUID", shareCodeGuid);
    }

    public static String getLookCreationModeGuid() {
        return getString("LOOK_CREATION_MODE_GUID", "");
    }

    public static String getInitResponseCountryCode() {
        return getString("INIT_RESPONSE_COUNTRY_CODE", "");
    }

    public static void setInitResponseCountryCode(String countryCode) {
        // Null or empty codes are ignored, so the previously stored country code stays in place.
        if (!TextUtils.isEmpty(countryCode))
            putString("INIT_RESPONSE_COUNTRY_CODE", countryCode);
    }

    public static int getInitResponseAdHours() {
        // -1 is returned when the server value has never been stored, which keeps it apart from a
        // stored 0.
        return getInt("INIT_RESPONSE_AD_HOURS", -1);
    }

    public static void setInitResponseAdHours(int adHours) {
        putInt("INIT_RESPONSE_AD_HOURS", adHours);
    }

    public static String getInitParameters() {
        return getString("INIT_PARAMETERS", "");
    }

    public static void setInitParameters(String parameters) {
        putString("INIT_PARAMETERS", parameters);
    }

    public static String getAboutLatestVersion() {
        return getString("ABOUT_LATEST_VERSION", "");
    }

    public static void setAboutLatestVersion(String version) {
        // A null version is ignored rather than stored, keeping the last known value.
        if (version == null)
            return;

        putString("ABOUT_LATEST_VERSION", version);
    }

    public static String getSettingLocaleCode() {
        return getString("SETTING_LOCALE_CODE", "");
    }

    public static void setSettingLocaleCode(String localeName) {
        putString("SETTING_LOCALE_CODE", localeName);
    }

    public static int getBuiltInContentVersion() {
        return getInt("KEY_BUILT_IN_CONTENT_VERSION", 0);
    }

    public static void setBuiltInContentVersion(int contentVersion) {
        putInt("KEY_BUILT_IN_CONTENT_VERSION", contentVersion);
    }

    public static int getCameraMaxSize(int defaultValue) {
        return getInt("CAMERA_MAX_SIZE", defaultValue);
    }

    public static void setCameraMaxSize(int px) {
        putInt("CAMERA_MAX_SIZE", px);
    }

    public static String getSplashInitDoneAppVersion() {
        return getString("KEY_APP_VERSION_SPLASH_INIT_DONE", "");
    }

    public static void setSplashInitDoneAppVersion(String version) {
        putString("KEY_APP_VERSION_SPLASH_INIT_DONE", version);
    }

    public static String getOpeningTutorialAppVersion() {
        return getString("KEY_APP_VERSION_OPENING_TUTORIAL", "");
    }

    public static void setOpeningTutorialAppVersion(String version) {
        putString("KEY_APP_VERSION_OPENING_TUTORIAL", version);
    }

    public static boolean hadShownOpeningTutorial() {
        return getBoolean("HAD_SHOWN_OPENING_TUTORIAL_V5.45.0", false);
    }

    public static void setHadShownOpeningTutorial(boolean shown) {
        putBoolean("HAD_SHOWN_OPENING_TUTORIAL_V5.45.0", shown);
    }

    public static void setRegistrationId(String appId, String registrationId) {
        // The app id is uppercased with Locale.US, so "abc" and "ABC" share the key
        // "registration_idABC". A null appId throws before anything is written.
        putString("registration_id" + appId.toUpperCase(Locale.US), registrationId);
    }

    public static String getRegistrationId(String appId) {
        return getString("registration_id" + appId.toUpperCase(Locale.US), "");
    }

    public static void setMinerixEventEnabled(boolean on) {
        putBoolean("MINERIX_EVENT_ENABLED", on);
    }

    public static boolean isMinerixEventEnabled() {
        // Defaults to enabled. When the stored flag is false, events are still enabled if a
        // consultation brand id is present and the test config forces consultation events. The
        // second condition is evaluated only when the flag is false.
        return getBoolean("MINERIX_EVENT_ENABLED", true) || (ConsultationPreference.hasCurrentBrandId() && TestConfigHelper.getInstance().isForceSendConsultationMinerixEvent());
    }

    public static boolean isCameraGpsEnabled() {
        // Defaults to true when unset; use hasCameraGpsSetting to tell an explicit true apart from
        // "never set".
        return getBoolean("CAMERA_SETTING_GPS", true);
    }

    public static void setCameraGpsEnabled(boolean enable) {
        putBoolean("CAMERA_SETTING_GPS", enable);
    }

    public static boolean hasCameraGpsSetting() {
        return contains("CAMERA_SETTING_GPS");
    }

    public static void setLiveCameraLookSkuList(List<String> livecameraLookSkuList) {
        JSONArray jsonArray = new JSONArray();
        // Each id becomes one element of a JSON array, stored as its text. An empty list stores
        // "[]" and a null list throws in the loop.
        for (String uid : livecameraLookSkuList) {
            jsonArray.put(uid);
        }

        putString("LIVE_CAMERA_LOOK_SKU_LIST", jsonArray.toString());
    }

    public static List<String> getLiveCameraLookSkuList() {
        // The null default makes parseStringList return an empty list when the key was never
        // written.
        return parseStringList(getString("LIVE_CAMERA_LOOK_SKU_LIST", null));
    }

    public static void setLiveCameraLookGuidList(List<String> livecameraLookGuidList) {
        JSONArray jsonArray = new JSONArray();
        for (String uid : livecameraLookGuidList) {
            jsonArray.put(uid);
        }

        putString("LIVE_CAMERA_LOOK_GUID_LIST", jsonArray.toString());
    }

    public static List<String> getLiveCameraLookGuidList() {
        return parseStringList(getString("LIVE_CAMERA_LOOK_GUID_LIST", null));
    }

    /**
     * Converts stored JSON array text into a new mutable list, reading each element with
     * optString. Null input returns an empty list.
     */
    private static List<String> parseStringList(String jsonString) {
        List<String> list = new ArrayList<>();

        if (jsonString != null) {
            try {
                // If the text is not a JSON array, the constructor throws before any element is
                // added, so the method logs the trace and returns an empty list.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++)
                    list.add(jsonArray.optString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public static void putVideoConsultationProducts(String keyForkey, Collection<String> keys) {
        // Only these three keys are accepted, and other keys throw so they cannot slip into the
        // store.
        if (!("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS".equals(keyForkey) ||
                "PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS".equals(keyForkey) ||
                "PREFERENCE_KEY_VIDEO_CONSULTATION_SKINCARE".equals(keyForkey))) {
            throw new IllegalArgumentException("wrong key to put video consultation products");
        }
        // An empty collection removes the key instead of storing "[]"; the getter returns an empty
        // list in both cases.
        if (!CollectionUtils.isCollectionEmpty(keys)) {
            JSONArray jsonArray = new JSONArray();
            for (String key : keys) {
                jsonArray.put(key);
            }

            putString(keyForkey, jsonArray.toString());
        } else {
            // Removing, rather than writing empty text, leaves no key behind, so
            // isPreferencesEmpty can become true again if nothing else is stored.
            remove(keyForkey);
        }
    }

    public static List<String> getVideoConsultationProducts(String keyForKey) {
        // Any key other than these three returns null rather than an empty list, so callers must
        // check for null.
        if (!("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS".equals(keyForKey) ||
                "PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS".equals(keyForKey) ||
                "PREFERENCE_KEY_VIDEO_CONSULTATION_SKINCARE".equals(keyForKey))) {
            return null;
        }
        return parseStringList(getString(keyForKey, null));
    }

    public static void clearVideoConsultationProducts() {
        // All three keys accepted by putVideoConsultationProducts are removed.
        remove("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS");
        remove("PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS");
        remove("PREFERENCE_KEY_VIDEO_CONSULTATION_SKINCARE");
    }

    public static void setAdvertisingId(String gaid) {
        putString("ADVERTISING_ID", gaid);
    }

    public static String getAdvertisingId() {
        return getString("ADVERTISING_ID", "");
    }

    public static boolean isPreferencesEmpty() {
        // Counts every key in the store, including the copy flag written by copyPreferences. After
        // that method has run, this returns false until the store is cleared.
        return PREFERENCES.getAll().isEmpty();
    }


    public static boolean isHeartbeatServiceDisabled() {
        // Stored as a "disabled" flag with a false default, so the service counts as enabled until
        // something sets it.
        return getBoolean("IS_DISABLE_HEARTBEAT_SERVICE", false);
    }

    public static void setHeartbeatServiceDisabled(boolean enable) {
        // Passing true stores the service as disabled, despite the parameter's name.
        putBoolean("IS_DISABLE_HEARTBEAT_SERVICE", enable);
    }

    public static boolean isRuleBasedNotificationDisabled() {
        return getBoolean("IS_DISABLE_RULE_BASED_NOTIFICATION", false);
    }

    public static void setRuleBasedNotificationDisabled(boolean enable) {
        putBoolean("IS_DISABLE_RULE_BASED_NOTIFICATION", enable);
    }

    @Deprecated
    public static boolean isOneOnOneRemindEnabled() {
        return getBoolean("IS_ENABLE_ONE_ON_ONE_REMIND", false);
    }

    @Deprecated
    public static void setOneOnOneRemindEnabled(boolean enable) {
        putBoolean("IS_ENABLE_ONE_ON_ONE_REMIND", enable);
    }

    public static Set<String> getOneOnOneRemindBrands() {
        // The default is the immutable empty set, so callers must not modify the result when
        // nothing is stored.
        return getStringSet("ONE_ON_ONE_REMIND_BRANDS", Collections.emptySet());
    }

    public static void setOneOnOneRemindBrands(Set<String> brandIds) {
        putStringSet("ONE_ON_ONE_REMIND_BRANDS", brandIds);
    }

    public static void setCmSunsetTime(long duration) {
        putLong("CM_SUNSET_TIME", duration);
    }

    public static long getCmSunsetTime() {
        // Long.MAX_VALUE is returned when no time is stored, so an unset value compares later than
        // any real timestamp.
        return getLong("CM_SUNSET_TIME", Long.MAX_VALUE);
    }

    public static void setCmTrialUserEmail(String email) {
        putString("CM_TRIAL_USER_EMAIL", email);
    }

    public static String getCmTrialUserEmail() {
        return getString("CM_TRIAL_USER_EMAIL", "");
    }

    /**
     * Groups the benchmark keys; its members share the outer store through the outer class's
     * private helpers.
     */
    public static class GpuBenchmarkPreference {
        public static boolean shouldSendBenchmarkResultEvent() {
            // Inverts the stored flag: the event should be sent until setBenchmarkResultEventSent
            // records it.
            return !getBoolean("HAD_SENT_BENCHMARK_RESULT_EVENT", false);
        }

        public static void setBenchmarkResultEventSent() {
            putBoolean("HAD_SENT_BENCHMARK_RESULT_EVENT", true);
        }

        /** The device model name the benchmark result belongs to (kept beside the fps values). */
        public static void setGpuModel(String name) {
            putString("GPU_BENCHMARK_GPU_MODEL", name);
        }

        /**
         * Package-private; setBenchmarkResult writes the CPU fps through this method together with
         * the other benchmark values.
         */
        static void setCpuFps(float fps) {
            putFloat("GPU_BENCHMARK_CPU_FPS", fps);
        }

        static void setGpuFps(float fps) {
            putFloat("GPU_BENCHMARK_GPU_FPS", fps);
        }

        /**
         * The overall fps key; setBenchmarkResult fills it with the GPU figure.
         */
        static void setFps(float fps) {
            QuickLaunchPreferenceHelper.putFloat("GPU_BENCHMARK_FPS", fps);
        }

        static void setVideoFps(float fps) {
            QuickLaunchPreferenceHelper.putFloat("GPU_BENCHMARK_VIDEO_FPS", fps);
        }

        static void setResolution(GpuBenchmark.Resolution resolution) {
            // Width and height go to two separate int keys; getResolution rebuilds the pair,
            // giving 0x0 when neither was stored.
            putInt("GPU_BENCHMARK_RESOLUTION_WIDTH", resolution.getWidth());
            putInt("GPU_BENCHMARK_RESOLUTION_HEIGHT", resolution.getHeight());
        }

        public static void setDeviceResolution(GpuBenchmark.Resolution resolution) {
            putInt("GPU_BENCHMARK_DEVICE_WIDTH", resolution.getWidth());
            putInt("GPU_BENCHMARK_DEVICE_HEIGHT", resolution.getHeight());
        }

        public static boolean hadRunGpuBenchmark() {
            return getBoolean("HAD_RUN_GPU_BENCHMARK_5_51", false);
        }

        public static void setHadRunGpuBenchmark(boolean had) {
            putBoolean("HAD_RUN_GPU_BENCHMARK_5_51", had);
        }

        public static void markDone() {
            // Same effect as setHadRunGpuBenchmark(true).
            setHadRunGpuBenchmark(true);
        }

        public static void setDataComeFrom(String value) {
           putString("BENCHMARK_DATA_COME_FROM", value);
        }

        public static String getDataComeFrom() {
            // Falls back to "from_benchmark" when no source has been recorded.
            return getString("BENCHMARK_DATA_COME_FROM", "from_benchmark");
        }

        public static float getVideoFps() {
            return getFloat("GPU_BENCHMARK_VIDEO_FPS", 0f);
        }

        public static float getFps() {
            return getFloat("GPU_BENCHMARK_FPS", 0f);
        }

        public static float getCpuFps() {
            return getFloat("GPU_BENCHMARK_CPU_FPS", 0f);
        }

        public static float getGpuFps() {
            return getFloat("GPU_BENCHMARK_GPU_FPS", 0f);
        }

        /** The stored benchmark values for the test screen's device info: "KEY=value" pairs (the keys they are stored under) joined by ';'. */
        public static String getBenchmarkInfo() {
            return "GPU_BENCHMARK_FPS=" + getFps() + ";GPU_BENCHMARK_CPU_FPS=" + getCpuFps()
                    + ";GPU_BENCHMARK_GPU_FPS=" + getGpuFps() + ";GPU_BENCHMARK_VIDEO_FPS=" + getVideoFps()
                    + ";BENCHMARK_DATA_COME_FROM=" + getDataComeFrom();
        }

        public static float getEstimateFpsBack() {
            return QuickLaunchPreferenceHelper.getFloat("GPU_BENCHMARK_ESTIMATE_FPS_BACK", 0f);
        }

        public static void setEstimateFpsBack(float fps) {
            QuickLaunchPreferenceHelper.putFloat("GPU_BENCHMARK_ESTIMATE_FPS_BACK", fps);
        }

        public static float getEstimateFpsFront() {
            return QuickLaunchPreferenceHelper.getFloat("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", 0f);
        }

        public static void setEstimateFpsFront(float fps) {
            QuickLaunchPreferenceHelper.putFloat("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", fps);
        }

        public static GpuBenchmark.Resolution getResolution() {
            // Builds a new Resolution from the two stored ints, each 0 when unset.
            return new GpuBenchmark.Resolution(
                    getInt("GPU_BENCHMARK_RESOLUTION_WIDTH", 0),
                    getInt("GPU_BENCHMARK_RESOLUTION_HEIGHT", 0));
        }

        public static GpuBenchmark.Resolution getDeviceResolution() {
            return new GpuBenchmark.Resolution(
                    getInt("GPU_BENCHMARK_DEVICE_WIDTH", 0),
                    getInt("GPU_BENCHMARK_DEVICE_HEIGHT", 0));
        }

        /**
         * Writes a full result at once: CPU fps, GPU fps, overall fps set equal to the GPU fps,
         * video fps as the smaller of the two, the resolution, and finally the had-run flag.
         */
        public static void setBenchmarkResult(GpuBenchmark.Resolution size, float initCpuFps, float initGpuFps) {
            setCpuFps(initCpuFps);
            setGpuFps(initGpuFps);
            setFps(initGpuFps);
            // The video figure is capped by the slower path. With initCpuFps 24 and initGpuFps 30,
            // Math.min stores 24.
            setVideoFps(Math.min(initCpuFps, initGpuFps));
            setResolution(size);
            setHadRunGpuBenchmark(true);
        }
    }

    /**
     * Groups consultation-mode keys; clearBrandData removes only the subset listed in
     * Keys.CONSULTATION_KEYS, so most values here survive it.
     */
    public static class ConsultationPreference {

        /** The consultation's campaign id: nothing in the app stores one, so "". */
        public static String getCampaignId() {
            return "";
        }

        /** The consultation's pre-selected SKU guids: nothing in the app stores them, so "" (no filter). */
        public static String getPreSelectedSkuGuids() {
            return "";
        }

        /** The consultation's stored series logos (the form PreferenceHelper.getSeriesCustomerIdLocalImage keeps for the general SKUs): nothing in the app stores them, so "". */
        public static String getLogoQuery() {
            return "";
        }

        public static boolean isFromDeepLink() {
            return getBoolean("CONSULTATION_IS_FROM_DEEP_LINK", false);
        }

        public static void setFromDeepLink(boolean isUriScheme) {
            putBoolean("CONSULTATION_IS_FROM_DEEP_LINK", isUriScheme);
        }

        public static boolean isActivated() {
            return getBoolean("CONSULTATION_IS_ACTIVATE", false);
        }

        public static void setActivated(boolean activated) {
            putBoolean("CONSULTATION_IS_ACTIVATE", activated);
        }

        public static boolean isPreviewMode() {
            return getBoolean("CONSULTATION_IS_PREVIEW_MODE", false);
        }

        public static void setPreviewMode(boolean previewMode) {
            putBoolean("CONSULTATION_IS_PREVIEW_MODE", previewMode);
        }

        public static boolean hasUsedBeautifySetting() {
            return getBoolean("CONSULTATION_HAS_USED_BEAUTIFY_SETTING", false);
        }

        public static void setUsedBeautifySetting() {
            putBoolean("CONSULTATION_HAS_USED_BEAUTIFY_SETTING", true);
        }

        public static boolean hasCurrentBrandId() {
            // True only when the current brand's id is non-null and non-empty;
            // isMinerixEventEnabled depends on this check.
            return !TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrand().getBrandId());
        }

        @Deprecated
        public static void setInputBrandId(String brandId) {
            QuickLaunchPreferenceHelper.putString("SKU_LOOK_INPUT_BRAND_ID", brandId);
        }

        // Falls back to the current brand when no input brand id is stored.
        public static String getInputBrandId() {
            // An empty stored value, including after clearBrandData removes the key, is treated as
            // absent.
            final String inputBrandId = getString("SKU_LOOK_INPUT_BRAND_ID", "");
            if (TextUtils.isEmpty(inputBrandId)) {
                return ConsultationModeUnit.getCurrentBrand().getBrandId();
            } else {
                return inputBrandId;
            }
        }

        public static void saveBrandSettingJsonCache(JSONObject jsonObject) {
            // Any Throwable is caught here; a null jsonObject, for example, throws on toString. In
            // that case "" is stored, which the getter treats as no cache and answers with null.
            try {
                QuickLaunchPreferenceHelper.putString("CONSULTATION_BRAND_SETTING_JSON_CACHE", jsonObject.toString());
            } catch (Throwable t) {
                Log.e("Preference#Consultation", "saveBrandSettingJsonCache exception", t);
                QuickLaunchPreferenceHelper.putString("CONSULTATION_BRAND_SETTING_JSON_CACHE", "");
            }
        }

        public static JSONObject getBrandSettingJsonCache() {
            final String jsonString = QuickLaunchPreferenceHelper.getString("CONSULTATION_BRAND_SETTING_JSON_CACHE", "");
            // Empty text short-circuits to null without attempting a parse.
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    return new JSONObject(jsonString);
                } catch (JSONException e) {
                    // On malformed text the raw string is logged and the method falls through to
                    // return null, the same result as an empty cache.
                    Log.e("Preference#Consultation", "getBrandSettingJsonCache::jsonString=\"" + jsonString + '"', e);
                }
            }

            return null;
        }

        public static void setExpiredDate(long expiredDate) {
            QuickLaunchPreferenceHelper.putLong("CONSULTATION_EXPIRED_DATE", expiredDate);
        }

        public static long getExpiredDate() {
            // Returns 0 when no expiry is stored, including after clearBrandData removes the key.
            return QuickLaunchPreferenceHelper.getLong("CONSULTATION_EXPIRED_DATE", 0L);
        }

        public static void setBlockingActivation(boolean blockingActivation) {
            QuickLaunchPreferenceHelper.putBoolean("CONSULTATION_BLOCKING_ACTIVATION", blockingActivation);
        }

        public static boolean isBlockingActivation() {
            // Defaults to true, so activation counts as blocking until something explicitly stores
            // false.
            return QuickLaunchPreferenceHelper.getBoolean("CONSULTATION_BLOCKING_ACTIVATION", true);
        }

        public static void setCustomerLocalImageMapping(String result) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING", result);
        }

        public static String getCustomerLocalImageMapping() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING", "");
        }

        public static void setSkuSeriesImageUrlMapping(String result) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_SKU_SERIES_IMAGE_URL_MAPPING", result);
        }

        public static void setSkuSeriesLocalImageMapping(String result) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_SKU_SERIES_LOCAL_IMAGE_MAPPING", result);
        }

        public static String getSkuSeriesLocalImageMapping() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_SKU_SERIES_LOCAL_IMAGE_MAPPING", "");
        }

        public static void setBrandWatermarkPath(String filePath) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_BRAND_WATERMARK_PATH", filePath);
        }

        public static String getBrandWatermarkPath() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_BRAND_WATERMARK_PATH", "");
        }

        public static void setCoBrandingLogoPath(String nativePath) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_CO_BRANDING_LOGO_PATH", nativePath);
        }

        public static String getCoBrandingLogoPath() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_CO_BRANDING_LOGO_PATH", "");
        }

        public static void setBaId(String baId) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_BA_ID", baId);
        }

        public static String getBaId() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_BA_ID", "");
        }

        public static void setBaName(String baName) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_BA_NAME", baName);
        }

        public static String getBaName() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_BA_NAME", "");
        }

        public static void setStoreId(String storeId) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_STORE_ID", storeId);
        }

        public static String getStoreId() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_STORE_ID", "");
        }

        public static void setStoreName(String storeName) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_STORE_NAME", storeName);
        }

        public static String getStoreName() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_STORE_NAME", "");
        }

        public static void setDeviceName(String deviceName) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_DEVICE_NAME", deviceName);
        }

        public static String getDeviceName() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_DEVICE_NAME", "");
        }

        public static void setDeviceId(String deviceId) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_DEVICE_ID", deviceId);
        }

        public static String getDeviceId() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_DEVICE_ID", "");
        }

        public static void clearBrandData() {
            // Removes exactly the eight keys in Keys.CONSULTATION_KEYS. Activation, preview, BA,
            // store, device and page keys stay unchanged.
            for (String key : Keys.CONSULTATION_KEYS) {
                QuickLaunchPreferenceHelper.remove(key);
            }
        }

        public static String getQrCodePage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_QR_CODE_PAGE", "");
        }

        public static void setQrCodePage(String strPage) {
            // requireNonNull throws before anything is written, so a null page never replaces the
            // stored one; use removeQrCodePage to clear it.
            QuickLaunchPreferenceHelper.putString("CONSULTATION_QR_CODE_PAGE", Objects.requireNonNull(strPage));
        }

        public static void removeQrCodePage() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_QR_CODE_PAGE");
        }

        public static String getSharePage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_SHARE_PAGE", "");
        }

        public static void setSharePage(String strLookUid) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_SHARE_PAGE", Objects.requireNonNull(strLookUid));
        }

        public static void removeSharePage() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_SHARE_PAGE");
        }

        public static String getIbonPage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_IBON_PAGE", "");
        }

        public static void setIbonPage(String jsonString) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_IBON_PAGE", Objects.requireNonNull(jsonString));
        }

        public static void removeIbonPage() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_IBON_PAGE");
        }

        public static String getExpiredBrandPage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_EXPIRED_BRAND_PAGE", "");
        }

        public static void setExpiredBrandPage(String strPage) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_EXPIRED_BRAND_PAGE", Objects.requireNonNull(strPage));
        }

        public static void removeExpiredBrandPage() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_EXPIRED_BRAND_PAGE");
        }

        public static String getVirtualTryOnFilterPage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_VIRTUAL_TRYON_FILTER_PAGE", "");
        }

        public static void setVirtualTryOnFilterPage(String strPage) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_VIRTUAL_TRYON_FILTER_PAGE", Objects.requireNonNull(strPage));
        }

        public static void removeVirtualTryOnFilterPage() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_VIRTUAL_TRYON_FILTER_PAGE");
        }

        public static String getLookHowToPage(String type, String id) {
            // The key is built from both parts. Type "look" with id "42" reads
            // "CONSULTATION_LOOK_HOW_TO_PAGE_look_42", and the setter and remover build the same
            // string.
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_LOOK_HOW_TO_PAGE_" + type + "_" + id, "");
        }

        public static void setLookHowToPage(String type, String id, String data) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_LOOK_HOW_TO_PAGE_" + type + "_" + id, Objects.requireNonNull(data));
        }

        public static void removeLookHowToPage(String type, String id) {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_LOOK_HOW_TO_PAGE_" + type + "_" + id);
        }

        /** A string kept under group and key (downloaded consultation files' paths); "" when unset. */
        public static String getValue(String group, String key) {
            // Key is "CONSULTATION_" + group + "_" + key. For group "A" and key "b", the key is
            // "CONSULTATION_A_b".
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_" + group + "_" + key, "");
        }

        public static void setValue(String group, String key, String value) {
            // A null value throws before writing; removeValue is the way to clear an entry.
            QuickLaunchPreferenceHelper.putString("CONSULTATION_" + group + "_" + key, Objects.requireNonNull(value));
        }

        public static void removeValue(String group, String key) {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_" + group + "_" + key);
        }

        public static String getFilterFolder() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_FILTER_FOLDER", "");
        }

        public static void setFilterFolder(String folderPath) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_FILTER_FOLDER", Objects.requireNonNull(folderPath));
        }

        public static void removeFilterFolder() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_FILTER_FOLDER");
        }

        public static void setActivateTime(long time) {
            QuickLaunchPreferenceHelper.putLong("CONSULTATION_ACTIVATE_TIME", time);
        }

        public static long getActivateTime() {
            return QuickLaunchPreferenceHelper.getLong("CONSULTATION_ACTIVATE_TIME", 0L);
        }

        // Records the current time on first call and returns the stored value afterwards.
        public static long getAppInstallTime() {
            long installTime = QuickLaunchPreferenceHelper.getLong("CONSULTATION_APP_INSTALL_TIME", 0L);
            // Zero or a negative stored value counts as unset. The assignment inside the call both
            // stores and returns the same current time, so later calls return that first value.
            if (installTime <= 0)
                QuickLaunchPreferenceHelper.putLong("CONSULTATION_APP_INSTALL_TIME",
                        installTime = System.currentTimeMillis());
            return installTime;
        }

        public static String getPromotionPage(String customUid) {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_PROMOTION_PAGE_" + customUid, "");
        }

        public static void setPromotionPage(String customUid, String page) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_PROMOTION_PAGE_" + customUid, Objects.requireNonNull(page));
        }

        public static void removePromotionPage(String customUid) {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_PROMOTION_PAGE_" + customUid);
        }

        public static void setLanguage(String language) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_LANGUAGE", Objects.requireNonNull(language));
        }

        public static String getLanguage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_LANGUAGE", "");
        }

        public static String getLanguageCode() {
            final String language = QuickLaunchPreferenceHelper.getString("CONSULTATION_LANGUAGE", "");
            // Maps the stored language case-insensitively: "cht" or "CHT" gives "ZH_TW" and "chs"
            // gives "ZH_CN".
            if ("cht".equalsIgnoreCase(language))
                return "ZH_TW";
            else if ("chs".equalsIgnoreCase(language))
                return "ZH_CN";
            // Any other language is returned unchanged, and "" is returned when none is stored.
            return language;
        }

        public static void setDefaultLanguage(String language) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_DEFAULT_LANGUAGE", Objects.requireNonNull(language));
        }

        public static String getDefaultLanguage() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_DEFAULT_LANGUAGE", "");
        }

        public static void setAiRecommendProducts(String styleType) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_AI_RECOMMEND_PRODUCTS", styleType);
        }

        public static String getAiRecommendProducts() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_AI_RECOMMEND_PRODUCTS", "");
        }

        public static boolean isDownloadFinished() {
            return QuickLaunchPreferenceHelper.getBoolean("CONSULTATION_DOWNLOAD_FINISHED", false);
        }

        public static void setDownloadFinished() {
            QuickLaunchPreferenceHelper.putBoolean("CONSULTATION_DOWNLOAD_FINISHED", true);
        }

        public static void removeDownloadFinished() {
            QuickLaunchPreferenceHelper.remove("CONSULTATION_DOWNLOAD_FINISHED");
        }

        public static void setHasShownProgressOnce() {
            QuickLaunchPreferenceHelper.putBoolean("CONSULTATION_HAS_SHOWN_PROGRESS_ONCE", true);
        }

        public static boolean hasShownProgressOnce() {
            return QuickLaunchPreferenceHelper.getBoolean("CONSULTATION_HAS_SHOWN_PROGRESS_ONCE", false);
        }

        public static void setStoreShown() {
            QuickLaunchPreferenceHelper.putBoolean("CONSULTATION_STORE_HAS_SHOWN", true);
        }

        public static void resetStoreShown() {
            // Writes false instead of removing the key; the getter reads the same result either
            // way because its default is false.
            QuickLaunchPreferenceHelper.putBoolean("CONSULTATION_STORE_HAS_SHOWN", false);
        }

        public static boolean isStoreShown() {
            return QuickLaunchPreferenceHelper.getBoolean("CONSULTATION_STORE_HAS_SHOWN", false);
        }

        public static void setLastShowMigrationVersion(String version) {
            QuickLaunchPreferenceHelper.putString("CONSULTATION_LAST_SHOW_MIGRATION_VERSION", version);
        }

        public static String getLastShowMigrationVersion() {
            return QuickLaunchPreferenceHelper.getString("CONSULTATION_LAST_SHOW_MIGRATION_VERSION", "");
        }

        public static void setTrialExpireTime(long expireTime) {
            QuickLaunchPreferenceHelper.putLong("CONSULTATION_TRAIL_EXPIRE_TIME", expireTime);
        }

        public static long getTrialExpireTime() {
            // Returns 0 when no trial expiry has been stored.
            return QuickLaunchPreferenceHelper.getLong("CONSULTATION_TRAIL_EXPIRE_TIME", 0L);
        }

        public static void setTrialInfoDialogShown() {
            QuickLaunchPreferenceHelper.putBoolean("CONSULTATION_TRIAL_INFO_DIALOG_HAS_SHOWN", true);
        }

        public static boolean isTrialInfoDialogShown() {
            return QuickLaunchPreferenceHelper.getBoolean("CONSULTATION_TRIAL_INFO_DIALOG_HAS_SHOWN", false);
        }

    }

    /**
     * An enum with no constants, used only as a private holder for the key list below.
     */
    private enum Keys {
        ;
        /**
         * The keys removed by clearBrandData. A key added to ConsultationPreference is cleared
         * with the brand data only if it is also listed here.
         */
        private static final List<String> CONSULTATION_KEYS = ImmutableList.of(
                "SKU_LOOK_INPUT_BRAND_ID",
                "CONSULTATION_EXPIRED_DATE",
                "CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING",
                "CONSULTATION_SKU_SERIES_IMAGE_URL_MAPPING",
                "CONSULTATION_SKU_SERIES_LOCAL_IMAGE_MAPPING",
                "CONSULTATION_BRAND_SETTING_JSON_CACHE",
                "CONSULTATION_BRAND_WATERMARK_PATH",
                "CONSULTATION_HAS_USED_BEAUTIFY_SETTING"
        );
    }
}
