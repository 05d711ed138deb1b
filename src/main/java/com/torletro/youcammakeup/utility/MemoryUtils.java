/*
 * Builds readable memory and debug readouts from Android and JVM sources. Byte counts from the
 * Java runtime, the native heap, Debug.MemoryInfo and ActivityManager all go through
 * formatMemorySizeMb. getDebugInfo joins the separate readouts into one multi-line string.
 * logJvmMemory shows JVM usage as a toast only when the test config's memory-watcher flag was on.
 */
package com.torletro.youcammakeup.utility;

import static android.content.Context.ACTIVITY_SERVICE;

import android.app.ActivityManager;
import android.os.Debug;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.push.PushListener;

import java.util.Locale;

public final class MemoryUtils {

    /**
     * Read once when the class is loaded, so later changes to the test config have no effect here.
     */
    public static final boolean isTestEnabled = TestConfigHelper.getInstance().isEnableMemoryWatcher();

    /**
     * Divides by 1024^2 and prints two decimals using Locale.US, so the separator is always a dot;
     * e.g. 1572864 bytes gives 1.50.
     */
    public static String formatMemorySizeMb(long sizeInBytes) {
        final float fSizeInMb = (float) (sizeInBytes / Math.pow(1024, 2));
        return String.format(Locale.US, "%.2f", fSizeInMb);
    }

    public static String getAppMemoryInfo() {
        Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemoryInfo);
        // Total PSS is reported in kilobytes, so it is scaled by 1024L to bytes before formatting.
        return "App PSS: " + formatMemorySizeMb(debugMemoryInfo.getTotalPss() * 1024L) + " MB";
    }

    public static String getDeviceMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) Globals.getAppContext().getSystemService(ACTIVITY_SERVICE);
        // Without an ActivityManager, the readout falls back to a fixed N/A line.
        if (null != am) {
            am.getMemoryInfo(memoryInfo);
            return "Device Avail: " + formatMemorySizeMb(memoryInfo.availMem) + " MB\n" +
                    "Device LowMem Threshold: " + formatMemorySizeMb(memoryInfo.threshold) + " MB\n" +
                    "Is Low Memory: " + memoryInfo.lowMemory;
        } else {
            return "Device Avail: N/A";
        }
    }


    public static String getDeviceTotalMemory() {
        final ActivityManager am = (ActivityManager) Globals.getAppContext().getSystemService(ACTIVITY_SERVICE);
        if (null == am) {
            return "N/A";
        }
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(outInfo);
        return formatMemorySizeMb(outInfo.totalMem);
    }

    public static long getJvmUsedMemory() {
        // This is the heap the runtime has claimed minus the part still free. It excludes room the
        // heap could still grow into, up to maxMemory.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static CharSequence getJvmUsedMemoryLabel() {
        return "JVM InUsed:" + formatMemorySizeMb(getJvmUsedMemory()) + " MB";
    }

    public static String getJvmMemoryInfo() {

        final long ju = getJvmUsedMemory();
        final long jm = getJvmMaxMemory();

        return "JU:" + formatMemorySizeMb(ju) + " MB" + "\nJM:" + formatMemorySizeMb(jm) + "MB";
    }


    public static long getJvmMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static String getDebugInfo() {
        return DeviceInfo.DeviceModel.CURRENT + " PushID:" + PushListener.getRegistrationId2() + '\n' + getJvmMemoryInfo() + '\n' + getNativeMemoryInfo() + '\n' + getAppMemoryInfo() + '\n' + getDeviceMemoryInfo();
    }

    public static String getNativeMemoryInfo() {

        final long na = Debug.getNativeHeapAllocatedSize();
        final long ns = Debug.getNativeHeapSize();

        return "NA:" + formatMemorySizeMb(na) + "MB" + "\nNS:" + formatMemorySizeMb(ns) + "MB";
    }

    public static String getAccountDebugInfo() {
        return "C:" + AccountManager.getCountryCode() + "\nPQ:" + PreferenceHelper.getPhotoQuality() + "\nPushID: " + PushListener.getRegistrationId2();
    }


    public static void logJvmMemory() {
        if (!isTestEnabled) {
            return;
        }
        ToastUtils.showToastMessageDefaultGravity(getJvmUsedMemoryLabel());
    }
}
