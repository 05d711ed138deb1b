/*
 * Reports usable storage in megabytes for the save location chosen in preferences, and judges
 * whether video recording or copying a file fits there. The stored PHOTO_SAVE_PATH value picks the
 * volume: "SD Card" takes its path from Exporter, and any other value uses the data directory. The
 * video checks keep 50 MB in reserve, and the recording estimate also halves what remains.
 */
package com.torletro.youcammakeup.unit;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import app.ui.AdLogger;

import java.io.File;
import java.util.Locale;

/**
 * Class for tracks available space for storage to see if we have sufficient space by certain units.
 */

public final class SpaceLimit {

    /**
     * Any error while resolving or measuring the volume is logged and reported as 0, so callers
     * see no space rather than an exception.
     */
    public static long getStorageMb(@NonNull String storage) {
        try {
            switch (storage) {
                case "SD Card":
                    String sdPath = Exporter.getSdCardPath();
                    return TextUtils.isEmpty(sdPath)
                            ? 0
                            : toUnits(new File(sdPath), (CapacityUnit.MBS));
                default:
                    return toUnits(Environment.getDataDirectory(), CapacityUnit.MBS);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("SpaceLimitUnit", "getStorageMB", e);
            return 0;
        }
    }

    public static long toUnits(File stat, CapacityUnit unit) {
        return unit.convert(stat.getUsableSpace(), CapacityUnit.BYTES);
    }

    public static long getAvailableVideoMB() {
        String storage = PreferenceHelper.readString("PHOTO_SAVE_PATH", "Local");
        if (!TextUtils.isEmpty(storage)) {
            Log.warn("SpaceLimitUnit", "hasFreeSpaceForVideo Check Storage (" + storage + ")");
        }
        // Keeps a 50 MB reserve and halves the rest, e.g. 1050 MB usable gives (1050 - 50) / 2 =
        // 500 MB; with less than 50 MB usable the result is negative.
        return (getStorageMb(storage) - 50L) / 2;
    }

    /**
     * Unlike the other checks, this always measures the data directory, whatever save path is set.
     */
    public static boolean hasFreeSpace(long reqSize, CapacityUnit unit) {
        long available = toUnits(Environment.getDataDirectory(), unit);
        return available >= reqSize;
    }

    public static boolean hasFreeSpaceForVideo() {
        String storage = PreferenceHelper.readString("PHOTO_SAVE_PATH", "Local");
        if (!TextUtils.isEmpty(storage)) {
            Log.warn("SpaceLimitUnit", "hasFreeSpaceForVideo Check Storage (" + storage + ")");
        }
        long availableMb = getStorageMb(storage);
        // Strictly more than 50 MB is needed, so exactly 50 MB fails; a failure is also sent to
        // AdLogger.
        boolean pass = availableMb > 50L;

        String msg = String.format(Locale.US, "hasFreeSpaceForVideo Storage (%s): Request: %,dMB," +
                " Available: %,dMB, result: %s", storage, 50, availableMb, pass ? "PASS" : "FAIL");
        Log.warn("SpaceLimitUnit", msg);
        if (!pass) {
            AdLogger.log(msg);
        }
        return pass;
    }

    public static boolean hasSpaceForFile(String srcPath) {
        long reqSizeMb = !TextUtils.isEmpty(srcPath)
                ? CapacityUnit.MBS.convert(new File(srcPath).length(), CapacityUnit.BYTES)
                : 0L;
        Exporter.checkSavePath();
        String storage = PreferenceHelper.readString("PHOTO_SAVE_PATH", "Local");
        // The file's size is compared against the full usable space, not the space left after the
        // 50 MB reserve; an empty path counts as needing 0 MB.
        return hasFreeSpaceForVideo() && reqSizeMb <= (getStorageMb(storage));
    }

    /**
     * Divides the video budget, converted to bits, by the combined bitrate, so with bitrates in
     * bits per second the result is seconds of recording; a sum of zero or less gives 0 instead of
     * a division by zero.
     */
    public static long estimateRecordableCount(int audioBitrate, int videoBitrate) {
        int bitrate = audioBitrate + videoBitrate;
        return bitrate > 0 ?
                CapacityUnit.MBS.toBits(getAvailableVideoMB()) / bitrate
                : 0;
    }
}
