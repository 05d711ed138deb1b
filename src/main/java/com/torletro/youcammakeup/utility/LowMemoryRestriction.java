/*
 * Decides which memory-heavy features to switch off on the current device. Each DisableItem
 * carries a total-RAM bound in kilobytes and tests it against DeviceUtils.getTotalMemoryKb(). The
 * public is...Restricted checks OR that bound test with device-model checks from
 * LOW_MEMORY_DEVICES and DeviceInfo, and some also with the AB-test low-end flag. Two checks also
 * read TestConfigHelper's forceTestMode, which overrides the result. Nothing is cached, so every
 * call reads memory size and device identity again.
 */
package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.utility.DeviceInfo.DeviceModel;
import com.google.common.collect.ImmutableSet;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.CapacityUnit;

import java.util.Set;

/** For Low RAM device settings, marked by the member method which returns a boolean. */
public final class LowMemoryRestriction {
    /**
     * Device models treated as low memory whatever their RAM; isLowMemoryDevice tests
     * DeviceModel.CURRENT against this set, so membership depends on DeviceModel's equals and
     * hashCode.
     */
    public static final Set<DeviceModel> LOW_MEMORY_DEVICES = ImmutableSet.of(
            new DeviceModel("samsung", "SM-J250G"));

    /**
     * Each constant's bound is total RAM in KB, using 1024-based units: 2097152 = 2×1024×1024,
     * 3145728 = 3×1024×1024, and 1153433 is 1.1×1048576 = 1153433.6 with the fraction dropped.
     */
    public enum DisableItem {
        LAUNCHER_BANNER(2097152L), // RAM <= 2GB
        LAUNCHER_CARDS(2097152L), // RAM <= 2GB
        LAUNCHER_HOROSCOPE(1153433L), // RAM <= 1.1GB
        LAUNCHER_BACKKEY_AD(2097152L),// RAM <= 2GB
        LAUNCHER_BC_PAGE(1153433L),  // RAM <= 1.1GB
        LAUNCHER_TRENDING(1153433L), // RAM <= 1.1GB
        LAUNCHER_TRENDING_AD(2097152L), // RAM <= 2GB
        ACNE(2097152L),
        NEW_LAUNCHER_FEATURED(2097152L), // RAM <= 2GB
        NEW_LAUNCHER_LOOKS(2097152L), // RAM <= 2GB
        NEW_LAUNCHER_RETOUCH(1153433L), // RAM <= 1.1GB
        NEW_LAUNCHER_CENTER_AD(2097152L), // RAM <= 2GB
        FLUTTER_FEATURE(3145728L), // RAM <= 3GB
        OBJECT_REMOVAL(2097152L), // RAM <= 2GB
        NEW_LAUNCHER_FEATURED_VIDEO_PLAYBACK(3145728L), // RAM <= 3GB

        NEW_EDIT_MODE_GRID_VIEW(3145728L), // RAM <= 3GB
        ;

        /**
         * Builds a new array on each call, listing all 16 constants in declaration order, the same
         * order values() gives.
         */
        public static DisableItem[] all() {
            return new DisableItem[]{
                    LAUNCHER_BANNER,
                    LAUNCHER_CARDS,
                    LAUNCHER_HOROSCOPE,
                    LAUNCHER_BACKKEY_AD,
                    LAUNCHER_BC_PAGE,
                    LAUNCHER_TRENDING,
                    LAUNCHER_TRENDING_AD,
                    ACNE,
                    NEW_LAUNCHER_FEATURED,
                    NEW_LAUNCHER_LOOKS,
                    NEW_LAUNCHER_RETOUCH,
                    NEW_LAUNCHER_CENTER_AD,
                    FLUTTER_FEATURE,
                    OBJECT_REMOVAL,
                    NEW_LAUNCHER_FEATURED_VIDEO_PLAYBACK,
                    NEW_EDIT_MODE_GRID_VIEW
            };
        }

        private final long memoryBound; // For memory bound of the disable item and the unit is KBS.

        DisableItem(final long memoryBound) {
            this.memoryBound = memoryBound;
        }

        /**
         * The bound is inclusive and a null RAM reading counts as not below, so an unknown size
         * never restricts. For example, LAUNCHER_BANNER gives true at 2097152 KB and false at
         * 2097153 KB.
         */
        public boolean isMemoryBelowBound() {
            // Check if (RAM size <= memoryBound)
            final Integer totalRam = DeviceUtils.getTotalMemoryKb();
            // The Integer is unboxed and widened to long for the comparison, so the null check
            // must come first to avoid a NullPointerException.
            return totalRam != null && totalRam <= memoryBound;
        }
    }

    /**
     * Restricted when any one of five signals holds: a listed model, RAM at or below 3145728 KB,
     * either DeviceInfo model check, or the AB-test low-end flag.
     */
    public static boolean isEditModeGridRestricted() {
        return isLowMemoryDevice()
                || DisableItem.NEW_EDIT_MODE_GRID_VIEW.isMemoryBelowBound()
                || DeviceInfo.isFourthDevice()
                || DeviceInfo.needsMotorolaWorkaround()
                || ABTestController.isLowEndDevice();
    }

    /**
     * The device checks run first and short-circuit, and their combined result is then ANDed with
     * the negated test flag.
     */
    public static boolean isFlutterFeatureRestricted() {
        // The feature "force test mode" has highest priority.
        // If forced, always enable the feature.
        return (isLowMemoryDevice()
                || DisableItem.FLUTTER_FEATURE.isMemoryBelowBound()
                || DeviceInfo.isFourthDevice()
                || DeviceInfo.needsMotorolaWorkaround()
                || ABTestController.isLowEndDevice())
                && !TestConfigHelper.getInstance().forceTestMode;
    }

    /**
     * Uses only the listed-model check and the 2097152 KB bound, with no DeviceInfo or AB-test
     * checks.
     */
    public static boolean isLauncherBackKeyAdRestricted() {
        return isLowMemoryDevice()
                || DisableItem.LAUNCHER_BACKKEY_AD.isMemoryBelowBound();
    }

    /**
     * Unlike the back-key ad check, this one also restricts on isFourthDevice and the AB-test
     * low-end flag.
     */
    public static boolean isLauncherBannerRestricted() {
        return isLowMemoryDevice()
                || DisableItem.LAUNCHER_BANNER.isMemoryBelowBound()
                || DeviceInfo.isFourthDevice()
                || ABTestController.isLowEndDevice();
    }

    /**
     * Featured, looks and retouch all share the same three checks and differ only in their memory
     * bound: 2097152, 2097152 and 1153433 KB.
     */
    public static boolean isNewLauncherFeaturedRestricted() {
        return isLowMemoryDevice()
                || DisableItem.NEW_LAUNCHER_FEATURED.isMemoryBelowBound()
                || DeviceInfo.isFourthDevice();
    }

    public static boolean isFeaturedVideoPlaybackRestricted() {
        return isLowMemoryDevice()
                || DisableItem.NEW_LAUNCHER_FEATURED_VIDEO_PLAYBACK.isMemoryBelowBound()
                || DeviceInfo.isFourthDevice()
                || ABTestController.isLowEndDevice();
    }

    public static boolean isNewLauncherLooksRestricted() {
        return isLowMemoryDevice()
                || DisableItem.NEW_LAUNCHER_LOOKS.isMemoryBelowBound()
                || DeviceInfo.isFourthDevice();
    }

    public static boolean isNewLauncherRetouchRestricted() { // Return true for reject "Retouch" tab.
            return isLowMemoryDevice()
                    || DisableItem.NEW_LAUNCHER_RETOUCH.isMemoryBelowBound()
                    || DeviceInfo.isFourthDevice();
    }

    /**
     * Since forceTestMode is read on both sides, this reduces to "RAM at or below 2097152 KB and
     * force test mode off". With forced mode on, the right operand is false, so the result is
     * false.
     */
    public static boolean isObjectRemovalRestricted() {
            return (DisableItem.OBJECT_REMOVAL.isMemoryBelowBound() || TestConfigHelper.getInstance().forceTestMode)
                    && !TestConfigHelper.getInstance().forceTestMode;
    }

    // isLowRam3Gb used for low memory devices which has RAM <= 3GB
    public static boolean isLowRam3Gb() {
        // Despite its name, this holds total RAM in KB, not free space. A null reading gives
        // false.
        final Integer freeSpace = DeviceUtils.getTotalMemoryKb();
        return freeSpace != null && freeSpace <= CapacityUnit.GBS.toKilobytes(3L);
    }

    // isLowRam6Gb used for low memory devices which has totalRam <= 6GB
    public static boolean isLowRam6Gb() {
        final Integer freeSpace = DeviceUtils.getTotalMemoryKb();
        return freeSpace != null && freeSpace <= CapacityUnit.GBS.toKilobytes(6L);
    }

    /**
     * True for a model in LOW_MEMORY_DEVICES or one that DeviceInfo reports through
     * isLenovoK12Device, regardless of measured RAM.
     */
    public static boolean isLowMemoryDevice() {
        return LOW_MEMORY_DEVICES.contains(DeviceModel.CURRENT) || DeviceInfo.isLenovoK12Device();
    }
}
