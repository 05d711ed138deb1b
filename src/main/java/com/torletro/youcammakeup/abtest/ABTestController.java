/*
 * Reads remote-configuration values through FirebaseUtils.getString, with the bundled
 * remote_config_defaults XML as the fallback source, and turns them into typed results:
 * comma-separated integer lists, JSON arrays of device descriptors parsed with Gson, or a raw
 * string. The JSON getters catch any Throwable and return an empty list, so callers such as
 * isLowEndDevice can iterate without null checks. isLowEndDevice matches the running device's
 * Build.MANUFACTURER and Build.MODEL against the low-end list. The two nested enums each map a
 * constant to the string sent as the "behavior" parameter of a Firebase analytics event.
 */
package com.torletro.youcammakeup.abtest;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.youcammakeup.Globals;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import analytics.FirebaseUtils;
import app.context.PfCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class ABTestController {

    /**
     * One element of the JSON array under the remote key "A_huawei_device_list", filled by Gson
     * through field names.
     */
    @Gsonlizable
    public static class HuaweiDevice {
        public String manufacturer;
        public String model;
        /**
         * The JSON key is "valid_os_ver", not the field name, so renaming the annotation value
         * breaks parsing of existing config.
         */
        @SerializedName(value = "valid_os_ver")
        public int validOSVer;

        @Override
        public String toString() {
            return "HuaweiDevice manufacturer: " + manufacturer + ", model: " + model +
                    ", validOSVer: " + validOSVer;
        }
    }

    /**
     * One element of the "A_low_end_device_list" JSON array; both fields must match the running
     * device exactly for isLowEndDevice to return true.
     */
    @Gsonlizable
    public static class LowEndDevice {
        public String manufacturer;
        public String model;

        @Override
        public String toString() {
            return "LowEndDevice manufacturer: " + manufacturer + ", model: " + model;
        }
    }

    /**
     * Parses a comma-separated remote value into integers; for example "30000,60000" gives [30000,
     * 60000]. Entries must be plain integers without spaces, because parseInt is not guarded here
     * and its NumberFormatException reaches the caller.
     */
    public static List<Integer> getIntegerListConfig(String key) {
        List<Integer> value = new ArrayList<>();
        String key_list = FirebaseUtils.getString(PfCommon.isDebuggable(),
                R.xml.remote_config_defaults, key, "");
        // An empty or missing value returns the immutable shared empty list, while the success
        // path returns a mutable ArrayList, so callers should not rely on either being modifiable.
        if (TextUtils.isEmpty(key_list)) {
            return Collections.emptyList();
        } else {
            String[] nums = key_list.split(",");
            for (String num: nums)  {
                value.add(Integer.parseInt(num));
            }
            Log.debug("ABTestController", "get key:" + key + ", value:" + value);
        }
        return value;
    }

    public static List<Integer> getDownloadConnectionTimeouts() {
        return getIntegerListConfig("A_download_connection_timeout");
    }

    public static List<Integer> getDownloadReadTimeouts() {
        return getIntegerListConfig("A_download_read_timeout");
    }

    /**
     * An empty config string makes Gson return null, and unmodifiableList(null) then throws, so
     * both an empty value and malformed JSON end in the catch and yield an empty list.
     */
    public static List<HuaweiDevice> getHuaweiDeviceList() {
        try {
            String jsonList = FirebaseUtils.getString(PfCommon.isDebuggable(),
                    R.xml.remote_config_defaults, "A_huawei_device_list", "");
            Gson gson = new GsonBuilder().create();
            List<HuaweiDevice> list = gson.fromJson(jsonList, new TypeToken<List<HuaweiDevice>>(){}.getType());
            // The wrapper stops callers from changing the parsed list; each call re-reads and
            // re-parses the config, so nothing is cached between calls.
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            Log.errorWithThrowable("ABTestController", "", e);
            return Collections.emptyList();
        }
    }

    /**
     * Returns the raw string without parsing, or "" if reading the config throws; splitting or
     * interpreting it is left to the caller.
     */
    public static String getNotSupportFeatureList() {
        try {
            return FirebaseUtils.getString(PfCommon.isDebuggable(),
                    R.xml.remote_config_defaults, "A_not_support_feature_list", "");
        } catch (Throwable e) {
            Log.errorWithThrowable("ABTestController", "", e);
            return "";
        }
    }

    public static List<LowEndDevice> getLowEndDeviceList() {
        try {
            String jsonList = FirebaseUtils.getString(PfCommon.isDebuggable(),
                    R.xml.remote_config_defaults, "A_low_end_device_list", "");
            Gson gson = new GsonBuilder().create();
            List<LowEndDevice> list = gson.fromJson(jsonList, new TypeToken<List<LowEndDevice>>(){}.getType());
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            Log.errorWithThrowable("ABTestController", "", e);
            return Collections.emptyList();
        }
    }

    /**
     * TextUtils.equals compares case-sensitively and treats two nulls as equal. The list is
     * fetched and parsed anew on every call, so repeated checks repeat that work.
     */
    public static boolean isLowEndDevice() {
        for (LowEndDevice lowEndDevice: ABTestController.getLowEndDeviceList()) {
            if (TextUtils.equals(lowEndDevice.manufacturer, Build.MANUFACTURER)
                    && TextUtils.equals(lowEndDevice.model, Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each constant's value string is what logRange sends; the ranges do not overlap, so exactly
     * one applies to a given memory size.
     */
    public enum DeviceMemoryRange {
        LESS_THAN_OR_EQUAL_TO_1("less_than_or_equal_to_1"),
        GREATER_THAN_1_AND_LESS_THAN_OR_EQUAL_TO_2("greater_than_1_and_less_than_or_equal_to_2"),
        GREATER_THAN_2_AND_LESS_THAN_OR_EQUAL_TO_3("greater_than_2_and_less_than_or_equal_to_3"),
        GREATER_THAN_3_AND_LESS_THAN_OR_EQUAL_TO_4("greater_than_3_and_less_than_or_equal_to_4"),
        GREATER_THAN_4_AND_LESS_THAN_OR_EQUAL_TO_5("greater_than_4_and_less_than_or_equal_to_5"),
        GREATER_THAN_5_AND_LESS_THAN_OR_EQUAL_TO_6("greater_than_5_and_less_than_or_equal_to_6"),
        GREATER_THAN_6_AND_LESS_THAN_OR_EQUAL_TO_7("greater_than_6_and_less_than_or_equal_to_7"),
        GREATER_THAN_7("greater_than_7"),
        ;

        private final String value;
        DeviceMemoryRange(String value) {
            this.value = value;
        }

        /**
         * Returns a new array in ascending order on each call, so callers may modify it without
         * affecting other callers.
         */
        public static DeviceMemoryRange[] getAllRanges() {
            return new DeviceMemoryRange[] {
                    LESS_THAN_OR_EQUAL_TO_1,
                    GREATER_THAN_1_AND_LESS_THAN_OR_EQUAL_TO_2,
                    GREATER_THAN_2_AND_LESS_THAN_OR_EQUAL_TO_3,
                    GREATER_THAN_3_AND_LESS_THAN_OR_EQUAL_TO_4,
                    GREATER_THAN_4_AND_LESS_THAN_OR_EQUAL_TO_5,
                    GREATER_THAN_5_AND_LESS_THAN_OR_EQUAL_TO_6,
                    GREATER_THAN_6_AND_LESS_THAN_OR_EQUAL_TO_7,
                    GREATER_THAN_7,
            };
        }

        /**
         * Logs a "device_memory_range" event with this constant's value as "behavior", using the
         * application context so it can be called from anywhere.
         */
        public void logRange() {
            Context context = Globals.getAppContext();
            Bundle bundle = new Bundle();
            bundle.putString("behavior", this.value);
            FirebaseUtils.logFirebaseEvent(context, "device_memory_range", bundle);
        }
    }

    /**
     * Records where a large photo export ran (service or app) and whether it succeeded; each value
     * is sent as the "behavior" of an "export_large_photo" event.
     */
    public enum ExportLargePhotoInService {
        IN_SERVICE("in_service"),
        IN_SERVICE_SUCCESS("in_service_success"),
        IN_APP("in_app"),
        IN_APP_SUCCESS("in_app_success"),
        ;

        private final String value;
        ExportLargePhotoInService(String value) {
            this.value = value;
        }

        public static ExportLargePhotoInService[] getAll() {
            return new ExportLargePhotoInService[] {
                    IN_SERVICE, IN_SERVICE_SUCCESS, IN_APP, IN_APP_SUCCESS
            };
        }

        /**
         * Only the two *_SUCCESS constants count, whichever side ran the export.
         */
        public final boolean isSuccess() {
            return this == IN_SERVICE_SUCCESS || this == IN_APP_SUCCESS;
        }

        /**
         * Success values log two events: the generic one with the behavior string, then a
         * parameterless "export_large_photo_success". Failure values log just the first.
         */
        public void logEvent() {
            Context context = Globals.getAppContext();
            Bundle bundle = new Bundle();
            bundle.putString("behavior", this.value);
            FirebaseUtils.logFirebaseEvent(context, "export_large_photo", bundle);

            if (isSuccess()) {
                FirebaseUtils.logFirebaseEvent(context, "export_large_photo_success", new Bundle());
            }
        }
    }
}
