/*
 * Loads a shade's eye makeup masks into raw alpha byte arrays. The constructor calls loadMasks,
 * which fetches the shade's masks from LiveSettingCtrl and keeps one mask per UPPER, LOWER or NONE
 * position, dropping NONE when UPPER is present. Each kept mask is decoded at half size and
 * brought to 450x300, and its alpha is packed row by row into masks. Any slot left unfilled gets a
 * zeroed placeholder, and the problem is logged through a MalformedMaskException that lists each
 * mask path and whether its file exists.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.context.PfCommon;
import app.cache.BitmapCache;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import imaging.BitmapUtils;
import validation.Preconditions2;

public final class EyeModel
{
    /**
     * Shared, mutable options that ask the decoder for ALPHA_8; MASK_CACHE decodes with them.
     */
    public static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();

    static
    {
        DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.ALPHA_8;
    }

    /**
     * Four fixed points: 0 and 2 share y 143.5, while 1 and 3 share x 229. Together they form a
     * diamond spanning x 142 to 316.5 and y 106.5 to 181.
     */
    public static final PointF[] DEFAULT_EYE_POINTS = new PointF[4];

    static
    {
        DEFAULT_EYE_POINTS[0] = new PointF( 142.0f, 143.5f );
        DEFAULT_EYE_POINTS[1] = new PointF( 229.0f, 106.5f );
        DEFAULT_EYE_POINTS[2] = new PointF( 316.5f, 143.5f );
        DEFAULT_EYE_POINTS[3] = new PointF( 229.0f, 181.0f );
    }

    public static final BitmapCache<String> MASK_CACHE = new BitmapCache<String>(16384, "EyeModel") {
        @Override
        public Bitmap create(String s)
        {
            Bitmap b = AssetUtils.decodeBitmap(PfCommon.getContext().getAssets(), s, DECODE_OPTIONS);
            Bitmap a = null;
            if (b != null) {
                a = b.extractAlpha();
            }
            ImageUtils2.recycleBitmap(b);
            return a;
        }
    };

    public byte[][] masks;

    public EyeModel(String shade)
    {
        Context ctx = PfCommon.getContext();
        loadMasks(ctx, shade);
    }

    @NonNull
    public static byte[] bitmapToAlphaBytes(@NonNull Bitmap b)
    {
        // Rejects a null bitmap up front, before any size is read.
        Preconditions2.checkNotNull(b, "bitmap is null!!!");


        final int width = b.getWidth();
        final int height = b.getHeight();
        final int stride = b.getRowBytes();

        // Throws only when the config is not ALPHA_8 and a row also holds more than one byte per
        // pixel (stride / width, rounded down, is not 1); ALPHA_8 bitmaps always pass.
        if (b.getConfig() != Bitmap.Config.ALPHA_8 && (stride / width) != 1) {
            throw new IllegalArgumentException("Unsupported bitmap!!! config=" + b.getConfig() + ", stride=" + stride + ", width=" + width);
        }

        // Sized by stride rather than width, because copyPixelsToBuffer writes whole rows, padding
        // included.
        byte[] maskBytes = ByteBuffer.allocate(stride * height)
                .array();
        b.copyPixelsToBuffer(ByteBuffer.wrap(maskBytes));

        if (width == stride) {
            return maskBytes;
        } else {
            // Strips row padding. For example, width 450, stride 452 and height 300 copy 450 bytes
            // from offset i*452 for each row, giving 135000 bytes from a 135600-byte buffer.
            byte[] bytes = new byte[width * height];
            for (int i = 0; i < height; i++) {
                System.arraycopy(maskBytes, i * stride, bytes, i * width, width);
            }
            return bytes;
        }
    }

    /**
     * @return If failed, return null.
     */
    @Nullable
    public static Bitmap loadMaskBitmap(Context ctx, YMKPrimitiveData.Mask m)
    {
        // A fresh options object is used here because inSampleSize 2 must not leak into the shared
        // DECODE_OPTIONS.
        final BitmapFactory.Options OPTS = new BitmapFactory.Options();
        OPTS.inSampleSize = 2;
        OPTS.inPreferredConfig = Bitmap.Config.ALPHA_8;
        final Bitmap b = BitmapUtils.decodeBitmap(ctx, m.getImagePath(), OPTS);
        if (b == null) { return null; }

        final int WIDTH = 450;
        final int HEIGHT = 300;

        // A bitmap already 450x300 is returned as decoded; any other size is replaced by a 450x300
        // transformed copy.
        if (b.getWidth() != WIDTH || b.getHeight() != HEIGHT) {
            Bitmap c;
            // Masks 325 pixels high are cropped starting at row 25.
            if (b.getHeight() == 325) {
                c = Bitmaps.createTransformedBitmap(b, 0, 25, WIDTH, HEIGHT, null, true);
            } else {
                c = Bitmaps.createTransformedBitmap(b, 0, 0, WIDTH, HEIGHT, null, true);
            }
            return c;
        }

        return b;
    }

    public static class MalformedMaskException extends RuntimeException {
        public MalformedMaskException(String shade, Collection<YMKPrimitiveData.Mask> masks, String extra) {
            super(buildMessage(shade, masks, extra));
        }

        public static String buildMessage(String shade, Collection<YMKPrimitiveData.Mask> masks, String extra) {
            return "Possible corrupt masks: id:" + shade + " masks:" + masks + " extra:" + extra;
        }
    }

    /**
     * Search masks for Position.UPPER, Position.LOWER, or Position.NONE
     * @param masks All masks in shade
     * @return masks that matches Position.UPPER, Position.LOWER, or Position.NONE
     */
    @VisibleForTesting
    public static Collection<YMKPrimitiveData.Mask> filterMasksByPosition(List<YMKPrimitiveData.Mask> masks) {
        // EnumMap iterates in Position declaration order, so the result follows that order, not
        // the input order. A later mask with the same position replaces an earlier one. Positions
        // other than the three listed are ignored.
        Map<YMKPrimitiveData.Mask.Position, YMKPrimitiveData.Mask> maskMap = new EnumMap<>(YMKPrimitiveData.Mask.Position.class);

        for (YMKPrimitiveData.Mask m: masks) {

            switch (m.getPosition()) {
                case NONE:
                case UPPER:
                case LOWER: {
                    maskMap.put(m.getPosition(), m);
                    break;
                }
            }
        }

        // The result therefore never holds more than two masks. UPPER+LOWER+NONE becomes
        // UPPER+LOWER, UPPER+NONE becomes UPPER, and LOWER+NONE stays at two.
        if (maskMap.containsKey(YMKPrimitiveData.Mask.Position.UPPER) &&
                maskMap.containsKey(YMKPrimitiveData.Mask.Position.NONE)) {
            // If a mask set has both UPPER and NONE, skip the NONE
            maskMap.remove(YMKPrimitiveData.Mask.Position.NONE);
        }

        return maskMap.values();
    }

    public final void allocMasks(int count)
    {
        int c = count;
        // Every slot starts null; loadMasks fills slots in order, and ensureMasksAssigned fills
        // any that remain.
        masks = new byte[c][];
    }

    /**
     * Make sure that each element in the {@link #getMasks()} array must not be null.
     */
    public final boolean ensureMasksAssigned()
    {
        // Requires allocMasks to have run first. Each null slot is replaced with 135000 zero
        // bytes, the size of a packed 450x300 mask. The method returns false if any slot had to be
        // filled.
        boolean allAssigned = true;

        for (int i = 0; i < getMasks().length; ++i) {
            byte[] mask = getMasks()[i];
            if (mask == null) {
                Log.warn("EyeModel", "Unassigned images[" + i + "]");
                allAssigned = false;
                getMasks()[i] = new byte[135000];
            }
        }
        return allAssigned;
    }

    public final byte[][] getMasks()
    {
        return masks;
    }

    public final void loadMasks(Context context, String shade)
    {
        // Relies on LiveSettingCtrl.getCurrent() having been set up before this model is built.
        List<YMKPrimitiveData.Mask> masksInShade = LiveSettingCtrl.getCurrent().getMasks(shade);
        // Load at most 2 masks.
        Collection<YMKPrimitiveData.Mask> masks = filterMasksByPosition(masksInShade);
        // Since filterMasksByPosition yields at most two masks, the min only caps what is already
        // at most two.
        allocMasks(Math.min(masks.size(), 2));

        int t = 0;
        for (YMKPrimitiveData.Mask m: masks) {
            switch (m.getPosition()) {
                case NONE:
                case UPPER:
                case LOWER: {
                    // The filtered collection only holds these three positions, so every mask goes
                    // through this branch.
                    Bitmap bitmap = loadMaskBitmap(context, m);

                    if (bitmap != null) {
                        // extractAlpha yields an ALPHA_8 bitmap, which bitmapToAlphaBytes accepts.
                        // The decoded bitmap is recycled right after extraction.
                        Bitmap alphaMask = bitmap.extractAlpha();
                        ImageUtils2.recycleBitmap(bitmap);

                        // t advances only on success, so failed masks leave trailing null slots
                        // rather than gaps in the middle.
                        getMasks()[t++] = bitmapToAlphaBytes(alphaMask);
                    }
                    break;
                }

                default: {
                    Log.error("EyeModel", "Unexpected position: " + m.getPosition());
                }
            }
        }
        boolean allLoaded = ensureMasksAssigned();
        if (!allLoaded) {
            // Builds a diagnostic listing each kept mask's path and whether that file exists on
            // disk.
            Collection<String> yMKMaskFilesInteresting = new ArrayList<>();
            for (YMKPrimitiveData.Mask mask : masks) {
                boolean exists = new File(mask.getImagePath()).exists();
                yMKMaskFilesInteresting.add("Mask src:" + mask.getImagePath() + " file exists? " + exists);
            }
            // The exception is built only to carry the message and stack into
            // Log.wtfFromThrowable; here it is logged, not thrown.
            MalformedMaskException e = new MalformedMaskException(
                    shade, masks, yMKMaskFilesInteresting.toString());
            Log.wtfFromThrowable("EyeModel", e);
        }
    }
}
