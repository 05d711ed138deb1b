/*
 * Static bitmap helpers built on Android graphics and RenderScript. They copy a bitmap into a new
 * config, optionally with even dimensions, and scale bitmaps, convert drawables, save to a file,
 * flip, blur in place, decode resources and convert YUV frames to ARGB. Most new bitmaps come from
 * Bitmaps.createBitmap and are drawn through a Canvas using the shared paint from createPaint.
 * flipPixels builds on flipHorizontal and recycleBitmap.
 */
package com.pf.common.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import androidx.annotation.Nullable;

import app.context.PfCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils2 {

    /**
     * Anti-aliasing and bitmap filtering smooth scaled draws; the two text flags only affect text
     * drawn with this paint.
     */
    public static Paint createPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static Bitmap copyBitmapEven(Bitmap src, Bitmap.Config config, boolean evenSize) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Odd dimensions are rounded up by one, so a 101x50 source gives a 102x50 result. The
        // source is then stretched over the whole target rather than padded.
        if (evenSize) {
            if (width % 2 == 1) {
                width++;
            }
            if (height % 2 == 1) {
                height++;
            }
        }
        Bitmap result = Bitmaps.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0,
                result
                        .getWidth(), result.getHeight()), createPaint());
        return result;
    }

    public static Bitmap copyAsRgb565(Bitmap src, boolean evenSize) {
        return copyBitmapEven(src, Bitmap.Config.RGB_565, evenSize);
    }

    /**
     * Resize the bitmap based on the target size as the bound size
     */
    public static Bitmap scaleBitmap(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        Bitmap scaledBmp = Bitmaps.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(scaledBmp);
        // A null source rect takes the whole source and stretches it to exactly targetWidth by
        // targetHeight, so the aspect ratio is not kept.
        canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, targetWidth, targetHeight),
                createPaint());
        // Detaching the bitmap leaves the returned bitmap unbound from the temporary canvas.
        canvas.setBitmap(null);
        return scaledBmp;
    }

    /**
     * Returns the drawable's own bitmap, or draws the drawable into a new one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable's own bitmap is returned, not a copy, so recycling the result also
        // affects the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Other drawables are rendered at their intrinsic size into a new ARGB_8888 bitmap, with
        // bounds set to fill it.
        bitmap = Bitmaps.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        File file = new File(path);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            // For PNG, premultiplication is turned off on the caller's bitmap itself, so the
            // bitmap is changed as well as the file.
            if (format == Bitmap.CompressFormat.PNG) {
                bitmap.setPremultiplied(false);
            }
            // Quality 100 is the highest setting; PNG, being lossless, ignores it.
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            // Failures are only logged, so the method returns normally whether or not the file was
            // written.
            Log.errorWithThrowable("ImageUtils", "dumpBitmap", e);


        } finally {
            // The stream is flushed and closed whenever it was opened, including after a failed
            // compress.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.error("dumpBitmap", e.getMessage());
                }
            }
        }
    }

    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix horizontalFlip = new Matrix();
        horizontalFlip.preScale(-1f, 1f);
        return Bitmaps.createTransformedBitmap(src, 0, 0, src.getWidth(), src.getHeight(), horizontalFlip, true);
    }

    /**
     * Mirrors a width by height region left to right. The region is read from (tlX, tlY) using the
     * given strides, but the result is written back from index 0 with row stride width. For
     * example, width 4 and height 2 overwrite indices 0 to 7.
     */
    public static void flipPixels(int[] bitmapPixels, int width, int height, Bitmap.Config config, int tlX, int tlY, int stride, int pixelStride) {
        Bitmap bitmap = Bitmaps.createBitmap(width, height, config);
        // Reads the pixels starting at (tlX, tlY) of the source array with the given row stride
        // and pixel stride, into the whole bitmap.
        bitmap.setPixels(bitmapPixels, tlY * stride + tlX * pixelStride, stride, 0, 0, width, height);
        // The flip happens in a new bitmap, which is copied back into the array and then recycled.
        Bitmap flipped = flipHorizontal(bitmap);
        flipped.getPixels(bitmapPixels, 0, flipped.getWidth(), 0, 0, flipped.getWidth(), flipped.getHeight());
        recycleBitmap(flipped);
    }
    
    /**
     * Blurs the bitmap in place with RenderScript's intrinsic blur, using the app's shared
     * context. The radius must lie in the range ScriptIntrinsicBlur accepts, above 0 and at most
     * 25.
     */
    public static void blurBitmap(Bitmap bitmap, float radius){
        RenderScript rs = RenderScript.create(PfCommon.getContext());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = null, allOut = null;
        try{
            allIn = Allocation.createFromBitmap(rs, bitmap);
            // The output allocation uses the input's type, so copyTo can write straight back into
            // the same bitmap.
            allOut = Allocation.createTyped(rs, allIn.getType());
            blur.setRadius(radius);
            blur.setInput(allIn);
            blur.forEach(allOut);
            allOut.copyTo(bitmap);
        }finally {
            // The allocations, the script and the context are destroyed in the finally block, even
            // when the blur throws.
            if(rs != null){
                if(allOut != null) allOut.destroy();
                if(allIn != null) allIn.destroy();
                blur.destroy();
                rs.destroy();
            }
        }
    }

    /**
     * Synchronized on the class, so all callers share one lock. A null or recycled bitmap counts
     * as unusable.
     */
    public synchronized static boolean isUsable(Bitmap image) {
        return image != null && !image.isRecycled();
    }

    /**
     * Tries the decode once more if the first attempt throws an Exception, and returns null if the
     * second also fails. OutOfMemoryError is an Error, so it is not caught here.
     */
    public static Bitmap decodeResource(Resources res, int id){
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeResource(res, id);
        } catch (Exception e1) {
            try {
                bm = BitmapFactory.decodeResource(res, id);
            } catch (Exception e2) {
                bm = null;
            }
        }

        return bm;
    }

    /**
     * Converts a YUV frame into a new ARGB_8888 bitmap of width by height, using RenderScript's
     * intrinsic YUV converter.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap yuvToRgb(Context context, byte[] yuv, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

        // One full-size luma plane plus chroma at half that size, so 640x480 gives 640*480*3/2 =
        // 460800 bytes.
        final int len = width * height * 3 / 2;
        Allocation memIn = Allocation.createSized(renderScript, Element.U8(renderScript), len);
        // Copies yuv.length bytes without type checks, so yuv must not be longer than len.
        memIn.copy1DRangeFromUnchecked(0, yuv.length, yuv);

        Allocation memOut = Allocation.createFromBitmap(renderScript, bitmap);
        yuvToRgb.setInput(memIn);
        yuvToRgb.forEach(memOut);

        memOut.copyTo(bitmap);

        // Every RenderScript object is released once the bitmap holds the result.
        yuvToRgb.destroy();
        memIn.destroy();
        memOut.destroy();
        renderScript.destroy();

        return bitmap;
    }

    /**
     * Does nothing for a null or already recycled bitmap and swallows exceptions from recycle, so
     * calling it twice on the same bitmap is harmless.
     */
    public static final void recycleBitmap(@Nullable final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (final Exception ignored) {

            }
        }
    }
}
