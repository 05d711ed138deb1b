package com.torletro.youcammakeup.setting;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.context.PfCommon;
import app.imageutil.DeviceQuirks;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.iap.IAPInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The saved photo's quality setting (stored by {@link PreferenceHelper} under its name) and the
 * sizes that follow from it. HIGH saves at the editing size; ULTRA_HIGH and SMART_HD save a
 * "large photo" at the bigger size the device's memory allows. SMART_HD is a paid quality: while
 * a purchase is needed outside the China store it saves as ULTRA_HIGH.
 */
public enum PhotoQuality {
    SMART_HD(R.string.setting_photo_quality_smart_hd, 3),
    ULTRA_HIGH(R.string.setting_photo_quality_ultra_high, 2),
    HIGH(R.string.setting_photo_quality_high, 1);

    /** The image id of no image. */
    private static final long INVALID_IMAGE_ID = -1L;

    @StringRes
    private final int titleResId;
    private final int level;

    PhotoQuality(@StringRes int titleResId, int level) {
        this.titleResId = titleResId;
        this.level = level;
    }

    @StringRes
    public int getTitleResId() {
        return titleResId;
    }

    public String getLabel() {
        return PfCommon.getContext().getString(titleResId);
    }

    /**
     * The constant of the given name, as {@link #toString()} writes it; any other text throws
     * {@link IllegalArgumentException}.
     */
    public static PhotoQuality fromString(@NonNull String name) {
        return valueOf(name);
    }

    /** The qualities the settings page offers, the paid one first. */
    public static List<PhotoQuality> getSupportedQualities() {
        return Collections.unmodifiableList(Arrays.asList(SMART_HD, ULTRA_HIGH, HIGH));
    }

    /** The quality photos are saved at: the setting, with SMART_HD kept behind its purchase. */
    public static PhotoQuality getCurrent() {
        PhotoQuality quality = PreferenceHelper.getPhotoQuality();
        if (quality == SMART_HD && !IAPInfo.getInstance().hasPurchased() && !StoreProvider.CURRENT.isChina()) {
            return ULTRA_HIGH;
        }
        return quality;
    }

    /** The level of the current quality that requests to the servers carry: 1 HIGH to 3 SMART_HD. */
    public static int getQuality() {
        return getCurrent().level;
    }

    /** True when photos save above the editing size. */
    public static boolean isHighQuality() {
        PhotoQuality quality = getCurrent();
        return quality == ULTRA_HIGH || quality == SMART_HD;
    }

    /** Every session saves at the current setting. */
    public static boolean isHighQuality(Long sessionId) {
        return isHighQuality();
    }

    /** True when the image may be saved above the editing size. */
    public static boolean isAllowed(long imageId) {
        return imageId != INVALID_IMAGE_ID && isHighQuality();
    }

    public static boolean isCameraQuality(long imageId) {
        return isLargePhoto(imageId);
    }

    /** A large photo takes long to save, so the share page loads its ad after the save. */
    public static boolean isDelayLoadAd(long imageId) {
        return isLargePhoto(imageId);
    }

    /**
     * True when the image is saved as a large photo: the setting allows it and the image's buffer
     * is longer than the editing size.
     */
    public static boolean isLargePhoto(long imageId) {
        if (!isAllowed(imageId)) {
            return false;
        }
        ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId);
        return buffer != null && Math.max(buffer.getWidth(), buffer.getHeight()) > getPreviewSize();
    }

    public static boolean t(long imageId) {
        return isLargePhoto(imageId);
    }

    public static boolean shouldSaveLargePhoto(long imageId) {
        return isLargePhoto(imageId);
    }

    public static boolean isHighQualityImage(long imageId) {
        return isLargePhoto(imageId);
    }

    /** The long side of a photo saved at the quality. */
    public static int getOutputSize(PhotoQuality quality) {
        MemoryCriteria criteria = MemoryCriteria.current();
        if (quality == HIGH) {
            return criteria.high;
        }
        return Math.min(criteria.ultraHigh, getMaxTextureLength());
    }

    /** The long side of a photo saved at the current quality. */
    public static int getMaxPhotoSize() {
        return getOutputSize(getCurrent());
    }

    public static int getMaxSize() {
        return getMaxPhotoSize();
    }

    /** The long side of the image being edited. */
    public static int getPreviewSize() {
        return MemoryCriteria.current().high;
    }

    /**
     * The longest side one GPU texture holds on this device, where the device is known to limit
     * it; else the largest size the memory allows.
     */
    public static int getMaxTextureLength() {
        int maxTextureSize = DeviceQuirks.getMaxTextureSize();
        return maxTextureSize > 0 ? maxTextureSize : MemoryCriteria.current().ultraHigh;
    }

    /** The long sides a rendered image is scaled down to in turn, the largest first. */
    public static List<Integer> getSizeLimits() {
        List<Integer> limits = new ArrayList<>();
        limits.add(getMaxTextureLength());
        limits.add(getMaxPhotoSize());
        Collections.sort(limits, Collections.reverseOrder());
        return limits;
    }

    /**
     * The device's memory class and the long sides (in pixels) it allows: {@link #high} for the
     * editing size and HIGH quality, {@link #ultraHigh} for large photos.
     */
    public enum MemoryCriteria {
        LOW(1600, 2048),
        MEDIUM(2048, 3264),
        LARGE(2560, 4096);

        /** Total memory in kB up to which LOW applies. */
        private static final int LOW_MEMORY_KB = 1100 * 1024;
        /** Total memory in kB up to which MEDIUM applies. */
        private static final int MEDIUM_MEMORY_KB = 2100 * 1024;

        public final int high;
        public final int ultraHigh;

        MemoryCriteria(int high, int ultraHigh) {
            this.high = high;
            this.ultraHigh = ultraHigh;
        }

        /** The criteria of this device's total memory; LOW when it can't be read. */
        public static MemoryCriteria current() {
            Integer memoryKb = DeviceUtils.getTotalMemoryKbCached();
            if (memoryKb == null || memoryKb <= LOW_MEMORY_KB) {
                return LOW;
            }
            return memoryKb <= MEDIUM_MEMORY_KB ? MEDIUM : LARGE;
        }

        public static MemoryCriteria getCurrent() {
            return current();
        }
    }
}
