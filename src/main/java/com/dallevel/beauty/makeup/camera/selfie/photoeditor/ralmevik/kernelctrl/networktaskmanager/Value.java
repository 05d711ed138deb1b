/*
 * Gathers device, app and locale values as static strings for network requests, mostly by
 * delegating to other helpers. Two resource-backed getters read a string resource and fall back to
 * another value when that resource holds "Unknown".
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.push.PushListener;
import com.torletro.youcammakeup.utility.LocaleUtils;

import java.util.Objects;
import java.util.TimeZone;

/**
 * An enum with no constants cannot be instantiated, so it serves only as a holder for static
 * fields and methods.
 */
public enum Value {
    ;

    /** デバイス名 */
    public static final String model = Build.MODEL;

    /** メーカー名 */
    public static final String manufacturer = Build.MANUFACTURER;

    public enum VersionType {
        /** デフォルト設定 */
        DEFAULT("for Android"),
        MAKEUP_COLLECTION("MakeupCollection")
        ;
        private final String type;
        VersionType(final String type) { this.type = type;}
        final String getType() {return this.type;}
    }

    /**
     * Returns the SR_NUMBER resource, or a fixed fallback string when the resource is exactly
     * "Unknown".
     */
    public static String getSrNumber(final Context context) {
        final String value = context.getString(R.string.SR_NUMBER);
        if ("Unknown".equals(value)) {
            return "YMK140514-01";
        }
        return value;
    }

    /**
     * The app version is fetched before the check on every call, but it is returned only when the
     * BUILD_NUMBER resource is "Unknown".
     */
    public static String getBuildNumber(final Context context) {
        final String appVersion = Globals.getAppVersion();
        final String value = context.getString(R.string.BUILD_NUMBER);
        if ("Unknown".equals(value)) {
            return appVersion;
        }
        return value;
    }

    public static String getAppVersion() {
        return Globals.getAppVersion();
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getLocaleCode() {
        return LocaleUtils.getLocaleCode();
    }

    /**
     * Throws NullPointerException if no window service is returned. Otherwise it formats the
     * default display's reported size as width, "X", height, so a 1080 by 1920 size gives
     * "1080X1920".
     */
    public static String getScreenSize(final Context context) {
        final WindowManager w = Objects.requireNonNull((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        final Display d = w.getDefaultDisplay();
        final Point size = new Point();
        d.getSize(size);

        return size.x + "X" + size.y;
    }

    public static String getQuickLaunchValue(final Context context) {
        return QuickLaunchPreferenceHelper.getQuickLaunchValue(context);
    }

    public static String getPushToken() {
        return PushListener.getPushToken();
    }
}
