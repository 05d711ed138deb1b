/*
 * Gathers facts about the running device and process: total RAM from /proc/meminfo, screen size
 * and density from the default display, the Wi-Fi MAC address, the Android ID, locale, ABIs and
 * matches against specific manufacturer and model lists. Total RAM and the display metrics are
 * read lazily and kept in static fields. The first caller pays for the read and later callers get
 * the stored values, with null or zero marking a value as not yet loaded. reportDeviceInfo and
 * getDeviceInfo both bucket RAM through getMemoryGroupInfo. reportDeviceInfo sends its attributes
 * as one Answers "DeviceInfo" event unless the app is debuggable.
 */
package com.pf.common.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;
import app.context.PfCommon;
import com.pf.common.guava.predicate.StringPredicates;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.CollectionUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class used for getting metadata of the current device running the application.
 */
public final class DeviceUtils
{
    private static String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Total RAM in kB from the first successful /proc/meminfo parse; it stays null until then, so
     * a failed read is tried again on the next call.
     */
    private static Integer cachedTotalMemoryKb = null;
    /**
     * reportDeviceInfo
     * @return PlayServiceVersion
     */
    public static String reportDeviceInfo(boolean fromCache)
    {

        // The GMS version string is both reported and returned, and parseVersion derives from it
        // the value sent as play_service_ver.
        String playServiceVersion = PackageUtils.getGmsVersion();
        String playServiceVersionCode = PackageUtils.parseVersion(playServiceVersion);
        CustomEvent customEvent = new CustomEvent("DeviceInfo");
        customEvent.putCustomAttribute("play_service_version_name", playServiceVersion);
        customEvent.putCustomAttribute("play_service_ver", playServiceVersionCode);
        // The play_service_enable attribute carries the caller's fromCache flag as "true" or
        // "false".
        customEvent.putCustomAttribute("play_service_enable", Boolean.toString(fromCache));
        customEvent.putCustomAttribute("play_store_install", Boolean.toString(PackageUtils.isPackageInstalled(PfCommon.getApplicationContext(), "com.android.vending")));
        customEvent.putCustomAttribute("device_ram_info", getMemoryGroupInfo());
        // Heap ceiling from Runtime.maxMemory, converted from bytes to megabytes by CapacityUnit.
        customEvent.putCustomAttribute("jvm_max_memory", String.valueOf(CapacityUnit.BYTES.toMegabytes(getMaxMemoryBytes())));
        // Country and language are added only when they are empty or not two characters long; see
        // addLocaleAttribute.
        addLocaleAttribute(customEvent, "country", LocaleDefaults.getCurrentLocale().getCountry());
        addLocaleAttribute(customEvent, "language", LocaleDefaults.getCurrentLocale().getLanguage());
        // Build.SUPPORTED_64_BIT_ABIS exists only from API 21, so older devices get an empty
        // array, report "support 64" as false and send "[]" as the list.
        String[] supported64BitAbis = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Build.SUPPORTED_64_BIT_ABIS : new String[0];
        customEvent.putCustomAttribute("support 64", Boolean.toString(!CollectionUtils.isArrayEmpty(supported64BitAbis)));
        customEvent.putCustomAttribute("supported 64 bit abis", Arrays.toString(supported64BitAbis));
        // Repeats the 64-bit flag under a separate key that only API 21+ devices send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            customEvent.putCustomAttribute("support 64 after LOLLIPOP", Boolean.toString(!CollectionUtils.isArrayEmpty(supported64BitAbis)));
        String chromeVersion = PackageUtils.getChromeVersion();
        // chrome_ver is left out when PackageUtils gives null or an empty string.
        if (!TextUtils.isEmpty(chromeVersion))
        {
            customEvent.putCustomAttribute("chrome_ver", chromeVersion);
        }
        // Debuggable builds assemble the event but do not send it; the version string is returned
        // either way.
        if(!PfCommon.isDebuggable())
            Answers.getInstance().logCustom(customEvent);
        return playServiceVersion;
    }

    /**
     * Writes "none" for a null or empty value, and writes the value itself when it is not exactly
     * two characters long; a two-letter code adds no attribute. For example, language "en" is
     * skipped while "fil" is recorded as is.
     */
    private static void addLocaleAttribute(CustomEvent e, final String KEY, final String VALUE)
    {
        if (TextUtils.isEmpty(VALUE))
        {
            // record empty values as "none"
            e.putCustomAttribute(KEY, "none");
        } else if (VALUE.length() != 2)
        {
            // put weird language code here
            e.putCustomAttribute(KEY, VALUE);
        }
    }

    /**
     * @deprecated Use {@link #getTotalMemoryKbCached() getTotalMemoryKbCached} instead
     * @return Integer object or null if fail on collecting memory information
     */
    @Deprecated
    public static Integer getTotalMemoryKb()
    {
        // Once a parse has succeeded, the stored value is returned and the file is not read again.
        if(cachedTotalMemoryKb!=null) return cachedTotalMemoryKb;
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, and it must be the MemTotal line; for example,
            // "MemTotal:  3951452 kB" yields 3951452.
            String load = reader.readLine();
            Matcher m = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$").matcher(load);
            reader.close();
            if (m != null)
            {
                // If the line does not match the pattern, the cache stays null and the method
                // returns null.
                if ( m.find() && m.groupCount()>=1 )
                    cachedTotalMemoryKb = Integer.parseInt(m.group(1));
            }
        } catch (IOException ex)
        {
            // On an IOException the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return cachedTotalMemoryKb;
    }

    /**
     * get the TOTAL device RAM, which is in the scale of KB
     * @return Integer object or null if fail on collecting memory information
     */
    public static Integer getTotalMemoryKbCached() { return getTotalMemoryKb(); }

    /**
     * Buckets total RAM in kB into five contiguous ranges, and each upper bound is inclusive: 600
     * * 1024 = 614400 kB still falls in GROUP_1. For example, 1500000 kB lies in (1126400,
     * 2150400] and maps to GROUP_4.
     */
    private enum MemoryGroup {
        GROUP_1(Range.atMost(600 * 1024)),
        GROUP_2(Range.openClosed(600 * 1024, 800 * 1024)),
        GROUP_3(Range.openClosed(800 * 1024, 1100 * 1024)),
        GROUP_4(Range.openClosed(1100 * 1024, 2100 * 1024)),
        GROUP_5(Range.greaterThan(2100 * 1024));

        private final Range range;

        MemoryGroup(Range range) {
            this.range = range;
        }

        boolean matches(int ram) {
            return range.contains(ram);
        }
    }

    /**
     * Returns the constant name of the first group, in declaration order, whose range contains the
     * total RAM, or a fixed message when RAM could not be read.
     */
    private static String getMemoryGroupInfo() {
        final Integer memory = getTotalMemoryKb();
        if (memory != null) {
            for (MemoryGroup e : MemoryGroup.values()) {
                if (e.matches(memory)) {
                    return e.toString();
                }
            }
            return "";
        } else {
            return "Can't collect device memory info";
        }
    }


    /**
     * Cached display metrics, where 0 means not loaded yet; once they are set, nothing here clears
     * them, so they keep the values from the first load.
     */
    private static int screenWidthPixels = 0;
    private static int screenHeightPixels = 0;
    private static float screenDensity = 0.0f;

    /**
     * Reads the default display through the application context's WindowManager and overwrites all
     * three cached fields together.
     */
    private static void loadDisplayMetrics() {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) PfCommon.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidthPixels = metrics.widthPixels;
        screenHeightPixels = metrics.heightPixels;
        screenDensity = metrics.density;
    }

    /**
     *
     * @return null if failed
     */
    public static String getScreenResolution() {
        // Reloads when either dimension is still zero.
        if (screenWidthPixels == 0 || screenHeightPixels == 0) {
            loadDisplayMetrics();
        }
        // Height comes first, so a portrait screen 1080 wide and 1920 tall gives "1920x1080"; the
        // result is null if the metrics are still not positive after loading.
        if ((screenWidthPixels > 0) && (screenHeightPixels >0 ))
            return String.valueOf(DeviceUtils.screenHeightPixels) + "x" + String.valueOf(screenWidthPixels);
        else
            return null;
    }

    /**
     * Reloads only when the width is unset, and may still return 0 if loading yields 0.
     */
    public static int getScreenWidth(){
        if (screenWidthPixels == 0)
            loadDisplayMetrics();
        return screenWidthPixels;
    }

    /**
     * Same lazy load as getScreenWidth, keyed on the height alone.
     */
    public static int getScreenHeight(){
        if (screenHeightPixels == 0)
            loadDisplayMetrics();
        return screenHeightPixels;
    }

    /**
     * mfr must be non-null, or Preconditions throws NullPointerException. The manufacturer
     * comparison ignores case, and the device matches when at least one entry of models passes
     * StringPredicates.matching(Build.MODEL).
     */
    public static boolean isDeviceOf(String mfr, Collection<String> models) {
        String manufacturer = Preconditions.checkNotNull(mfr);
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && !Collections2.filter(models, StringPredicates.matching(Build.MODEL)).isEmpty();
    }

    /**
     * Holder class: isDeviceOf runs once, when isHtcDevice first touches this class, and every
     * later call reuses the result.
     */
    private static final class HtcHolder {
        static final boolean isHtcModel = isDeviceOf("HTC", ImmutableSet.of("HTC_M8x", "HTC6525LVW"));
    }

    public static boolean isHtcDevice() {
        return HtcHolder.isHtcModel;
    }

    /**
     * Same lazy, computed-once pattern as HtcHolder, for the listed LGE models.
     */
    private static final class LgHolder {
        static final boolean isLgModel = isDeviceOf("LGE", ImmutableSet.of("LG-D838", "LG-F350L"));
    }

    public static boolean isLgDevice() {
        return LgHolder.isLgModel;
    }

    private final static class GooglePixelHolder {
        static final boolean isGooglePixel =  isDeviceOf("Google", ImmutableSet.of("Pixel", "Pixel 2", "Pixel XL", "Pixel 2 XL"));
    }

    /**
     * True for every device except the four listed Google Pixel models.
     */
    public static boolean isNotGooglePixel(){
        return !GooglePixelHolder.isGooglePixel;
    }

    /**
     * Maximum heap, in bytes, that the VM will attempt to use.
     */
    public static long getMaxMemoryBytes() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Returns the Wi-Fi MAC address, falling back to the hardware address of the wlan0 interface
     * when it is unavailable or masked.
     */
    public static String getMacAddress() {
        String macAddress = getWifiMacAddress();
        // Falls back to scanning the network interfaces when the Wi-Fi value is null, empty or the
        // masked 02:00:00:00:00:00.
        if(TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equals(macAddress)) {
            try {
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Only the interface named wlan0, compared ignoring case, is used; if there is
                    // none, the loop ends and the Wi-Fi value is returned.
                    if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) return macAddress;

                    StringBuilder buf = new StringBuilder();
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0a and
                    // 0xff give "0A:FF:", and the line below drops the trailing colon.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            } catch (Throwable ex) {
                // Any failure, including one while enumerating interfaces, is printed and the
                // Wi-Fi value is returned.
                ex.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * Returns "" when ACCESS_WIFI_STATE is not granted, when the service or the connection info is
     * null, or when anything throws; otherwise it returns whatever WifiInfo.getMacAddress gives.
     */
    @SuppressLint("MissingPermission")
    private static String getWifiMacAddress() {
        try {
            if(ContextCompat.checkSelfPermission(PfCommon.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.debug(TAG, "No ACCESS_WIFI_STATE permission");
                return "";
            }
            WifiManager wm = (WifiManager) PfCommon.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            if (wm == null) return "";
            WifiInfo wmInfo = wm.getConnectionInfo();
            if (wmInfo == null) return "";
            return wmInfo.getMacAddress();
        } catch (Throwable throwable) {
            return "";
        }
    }

    /** The device facts that the "DeviceInfo" event carries. */
    public static java.util.Map<String, String> getDeviceInfo(Context context) {
        // screen_resolution may be a null value in the map, and screen_dpi comes from the given
        // context's resources rather than from the cached metrics.
        java.util.Map<String, String> info = new java.util.HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        info.put("screen_resolution", getScreenResolution());
        info.put("screen_dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        info.put("device_ram_info", getMemoryGroupInfo());
        return info;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's ContentResolver.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The devices that get a template's HD download (its info JSON) instead of the plain one:
     * tablets, as BackgroundHelper reads the same field under isTablet.
     */
    public static boolean isSpecialDevice() {
        return isTablet();
    }

    public static boolean isTablet() {
        // Loads the metrics if any of the three cached values is still zero.
        if (screenWidthPixels == 0 || screenHeightPixels == 0 || screenDensity == 0.0F) {
            loadDisplayMetrics();
        }
        // a screen whose shorter side is at least 600dp counts as a tablet
        if ((screenWidthPixels > 0) && (screenHeightPixels > 0) && (screenDensity > 0)) {
            // Shorter side in dp, truncated to an int: 1080x1920 at density 3.0 gives 360, not a
            // tablet, while 1600x2560 at 2.0 gives 800, a tablet.
            int px = (int) (Math.min(screenWidthPixels, screenHeightPixels) / screenDensity);
            if (px >= 600) {
                return true;
            }
        }
        return false;
    }

}
