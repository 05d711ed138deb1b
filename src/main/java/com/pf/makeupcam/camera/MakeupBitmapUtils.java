/*
 * Converts makeup mask images into the byte and bitmap forms the makeup code uses, and reads color
 * values from an item setting. Masks are looked up through LiveSettingCtrl's current masks for an
 * item, loaded as bitmaps, turned into single-channel ALPHA_8 bitmaps when needed, or wrapped with
 * their origin into a FaceContourProfile. The color getters share one rule: a null setting or a
 * color index outside the color list yields 0.
 */
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.context.PfCommon;

import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.HighlightContourSettings.MakeupItemSetting;
import com.pf.ymk.model.YMKPrimitiveData;

import java.nio.ByteBuffer;
import java.util.List;

import imaging.BitmapUtils;
import validation.Preconditions2;

public final class MakeupBitmapUtils {

    @NonNull
    public static byte[] toPixelBytes(@NonNull Bitmap source) {
        Preconditions2.checkNotNull(source, "bitmap is null!!!");
        // The fast path goes through EyeModel; any Throwable from it, errors included, drops to
        // the per-pixel loop below.
        try {
            return EyeModel.bitmapToAlphaBytes(source);
        } catch (Throwable t) { // fall back to reading the red channel pixel by pixel
            int width = source.getWidth();
            int height = source.getHeight();
            int stride = source.getRowBytes();
            // Rejects the bitmap only when it is neither ARGB_8888 nor four bytes per pixel by row
            // size; for width 100, row bytes 400 gives 4 and passes.
            if (source.getConfig() != Bitmap.Config.ARGB_8888 && stride / width != 4) {
                throw new IllegalArgumentException("Unsupported bitmap!!! config=" + source.getConfig() +
                        ", stride=" + stride + ", width=" + width);
            }
            // One byte per pixel in row-major order, taken from the red channel, so row padding in
            // the source is not carried over.
            ByteBuffer out = ByteBuffer.allocate(width * height);
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int val = source.getPixel(x, y);
                    out.put((byte) Color.red(val)); // ARGB
                }
            }
            return out.array();
        }
    }

    public static int getColorLevel(MakeupItemSetting setting) {
        if (setting == null) {
            return 0;
        }
        int index = setting.getColorIndex();
        // For example, colorIndex 2 with three colors returns the third color's default level,
        // while -1 or 3 returns 0.
        return (index > -1 && index < setting.getColors().size()) ? setting.getColors().get(index).getLevelDefault() : 0;
    }

    public static Bitmap loadMaskBitmap(MakeupItemSetting setting) {
        if (setting != null && !TextUtils.isEmpty(setting.getItemId()) && setting.getMaskIndex() >= 0) {
            String filepath = getMaskPath(setting.getItemId(), setting.getMaskIndex());
            if (TextUtils.isEmpty(filepath)) {
                return null;
            }
            Bitmap mask = BitmapUtils.loadBitmap(PfCommon.getContext(), filepath, BitmapUtils.DEFAULT_OPTIONS);
            // An ALPHA_8 mask is already single-channel and is returned as loaded.
            if (Preconditions2.requireNonNull(mask).getConfig() == Bitmap.Config.ALPHA_8) {
                return mask;
            }
            byte[] bytes = MakeupBitmapUtils.toPixelBytes(mask);
            // The source bitmap is recycled only after its bytes are extracted, and the new
            // ALPHA_8 bitmap is then filled from those bytes.
            Bitmap ALumaMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ALPHA_8);
            mask.recycle();
            ALumaMask.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
            return ALumaMask;
        }
        return null;
    }

    /**
     * Returns null when the item has no masks; otherwise i is used directly as the list index, so
     * it must lie within the list.
     */
    public static String getMaskPath(String itemId, int i) {
        List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(itemId);
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return null;
        } else {
            return masks.get(i).getImagePath();
        }
    }

    /**
     * Copies the bitmap's raw pixels including any row padding, so m_stride is the row byte count,
     * and records maskOrigin as the region start.
     */
    public static FaceContourProfile buildContourProfile(Bitmap bitmap, Point maskOrigin) {
        if (bitmap == null || maskOrigin == null) {
            return null;
        }
        FaceContourProfile profile = new FaceContourProfile();
        profile.m_height = bitmap.getHeight();
        profile.m_width = bitmap.getWidth();
        profile.m_stride = bitmap.getRowBytes();

        ByteBuffer destBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(destBuffer);
        profile.m_data = destBuffer.array();

        profile.m_roi_start.x = maskOrigin.x;
        profile.m_roi_start.y = maskOrigin.y;

        return profile;
    }

    public static Point getMaskOrigin(MakeupItemSetting setting) {
        if (setting != null && !TextUtils.isEmpty(setting.getItemId()) && setting.getMaskIndex() >= 0) {
            List<YMKPrimitiveData.Mask> masks = LiveSettingCtrl.getCurrent().getMasks(setting.getItemId());
            // An item without masks, like a missing setting, yields a new Point at (0, 0) instead
            // of null.
            return CollectionUtils.isCollectionEmpty(masks)
                    ? new Point()
                    : masks.get(setting.getMaskIndex()).getOrigin();
        } else {
            return new Point();
        }
    }

    public static int getColorHue(MakeupItemSetting setting) {
        if (setting == null) {
            return 0;
        }
        int index = setting.getColorIndex();
        return (index > -1 && index < setting.getColors().size()) ? setting.getColors().get(index).getHue() : 0;

    }

    public static int getColorLightness(MakeupItemSetting setting) {
        if (setting == null) {
            return 0;
        }
        int index = setting.getColorIndex();
        return (index > -1 && index < setting.getColors().size()) ? setting.getColors().get(index).getLightness() : 0;
    }
}
