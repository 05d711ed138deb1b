/*
 * Static helpers that decode, copy, scale, rotate and mask Android bitmaps, plus Glide loading
 * into an ImageView. The create* wrappers catch OutOfMemoryError and throw a new one whose message
 * comes from buildOutOfMemoryMessage, giving the requested size and the heap state.
 * decodeSampledBitmap chains several of the helpers: it reads the bounds, decodes with a sample
 * size, converts the config through copyBitmap, then passes the result to scaleDownBitmap and
 * applyExifRotation. Each step recycles the bitmap it replaces. loadInto builds an ImageRequest,
 * which picks the URL form and the cache policy, before it starts the Glide request.
 */
package app.imageutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.UriUtils;
import app.context.PfCommon;
import imaging.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public class ImageUtils2 {
    private static final String TAG = "ImageUtils";

    /**
     * Draws the source into a new bitmap of the given config. With forceEven, each odd side grows
     * by one pixel and the source is stretched to fill it rather than padded, so 101x51 becomes
     * 102x52.
     */
    public static Bitmap copyBitmap(Bitmap from, Bitmap.Config config, boolean forceEven) {
        int w = from.getWidth();
        int h = from.getHeight();
        if (forceEven) {  // make width and height even
            if (w % 2 == 1) {
                w++;
            }
            if (h % 2 == 1) {
                h++;
            }
        }

        Bitmap newBitmap = createBitmapSafely(w, h, config);
        Canvas canvas = new Canvas(newBitmap);
        Rect inRect = new Rect(0, 0, from.getWidth(), from.getHeight());
        Rect outRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        // Source and destination rects cover the full bitmaps, so the default paint's bitmap
        // filtering handles any stretch from the even rounding.
        canvas.drawBitmap(from, inRect, outRect, createDefaultPaint());

        return newBitmap;
    }

    /*
     * @throws OutOfMemoryError .
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            // The thrown error is a new OutOfMemoryError carrying only the built message, with no
            // cause attached.
            throw new OutOfMemoryError(buildOutOfMemoryMessage(width, height, config));
        }
        return result;
    }

    public static Bitmap createTransformedBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(buildOutOfMemoryMessage(width - x, height - y, source.getConfig()));
        }
        return result;
    }

    /**
     * This wrapper and createScaledBitmapSafely follow the same pattern as createBitmapSafely: on
     * OutOfMemoryError they rethrow with a message built from the target size and the config.
     */
    public static Bitmap createBitmapFromPixels(int[] pixels, int width, int height, Bitmap.Config config) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(pixels, width, height, config);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(buildOutOfMemoryMessage(width, height, config));
        }
        return result;
    }

    public static Bitmap createScaledBitmapSafely(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Bitmap result = null;
        try {
            result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError(buildOutOfMemoryMessage(dstWidth, dstHeight, src.getConfig()));
        }
        return result;
    }
    /*
     * @throws OutOfMemoryError .
     */
    public static Bitmap createBlurredMask(Bitmap rgbaBitmap, int maskWidth, int maskHeight, float radius, float clipWidth, float clipHeight, int color) {
        // The mask stores alpha only, so only the alpha of the paint color counts, while the blur
        // filter softens the drawn edges.
        final Bitmap mask = createBitmapSafely(maskWidth, maskHeight, Bitmap.Config.ALPHA_8);
        final Matrix matrix = new Matrix();
        // Fits the whole source, centered with its aspect kept, into the mask minus the clip
        // margins. For example, a 200x100 source in a 110x110 mask with 10 and 10 clips scales by
        // 0.5 to 100x50 at y 25. alphaMtx then shifts it to x 10, y 35.
        matrix.setRectToRect(
                new RectF(0, 0, rgbaBitmap.getWidth(), rgbaBitmap.getHeight()),
                new RectF(0, 0, maskWidth - clipWidth, maskHeight - clipHeight),
                Matrix.ScaleToFit.CENTER);
        final Matrix alphaMtx = new Matrix(matrix);
        alphaMtx.postTranslate(clipWidth, clipHeight);

        final BlurMaskFilter blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG |
                Paint.LINEAR_TEXT_FLAG |
                Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(color);
        paint.setMaskFilter(blurFilter);

        // Only the extracted alpha is drawn, so the source's colors do not matter. This temporary
        // copy is recycled right after drawing because nothing else holds it.
        final Bitmap alphaBitmap = rgbaBitmap.extractAlpha();

        final Canvas canvas = new Canvas(mask);
        canvas.drawBitmap(alphaBitmap, alphaMtx, paint);

        alphaBitmap.recycle();

        return mask;
    }

    /**
     * Maps EXIF orientation codes to a matrix that undoes them. The flip, transpose and transverse
     * cases rotate first and then mirror horizontally. Any unlisted code yields the identity,
     * which applyExifRotation uses to skip the transform.
     */
    public static Matrix getExifOrientationMatrix(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                //no rotation
        }
        return matrix;
    }

    @NonNull
    public static Paint createDefaultPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG |
                Paint.DITHER_FLAG |
                Paint.LINEAR_TEXT_FLAG |
                Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static boolean isBitmapUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static Bitmap loadBitmap(@Nullable final String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            return null;
        } else if (imagePath.startsWith(ImageUtils2.ASSET_PREFIX)) {
            return AssetUtils.loadBitmapFromAssets(imagePath);
        } else {
            return ImageUtils.decodeFile(imagePath, null);
        }
    }

    @Nullable
    public static Bitmap decodeSampledBitmap(String imagePath, int maxLongEdge) {
        Bitmap bitmap;

        // We first check the width and height of the image to determine inSampleSize.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass and the decode pass each open their own stream, because the first pass
        // reads from its stream.
        try (final InputStream stream = AssetUtils.openAssetStream(imagePath)) {
            // check only width/height, don't do decoding
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            Log.debug(TAG, "imagePath:" + imagePath + ", decodeWithLimit failed, inJustDecodeBounds: true"
                    + ", e:" + e);
            return null;
        }

        // Then actually decode the image with inSampleSize.
        try (final InputStream stream = AssetUtils.openAssetStream(imagePath)) {
            // disable only width/height checking, do decoding
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            if (0 < maxLongEdge) {
                // Halves until both sides fit. For 4000x3000 with maxLongEdge 1000 the loop gives
                // 2000x1500 and then 1000x750, leaving inSampleSize at 4. A zero or negative limit
                // leaves it at 1.
                while (options.outWidth > maxLongEdge || options.outHeight > maxLongEdge) {
                    options.outWidth /= 2;
                    options.outHeight /= 2;
                    options.inSampleSize *= 2;
                }
            }
            // Steps back one power of two, so the example decodes at 2000x1500 and scaleDownBitmap
            // below does the final filtered reduction to 1000x750.
            options.inSampleSize = Math.max(1, options.inSampleSize / 2);  // improve quality

            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null) {
                return null;
            }

            // inPreferredConfig keeps its default of ARGB_8888. A decoded bitmap in any other
            // config is copied into that config, and the decoded one is recycled.
            if (bitmap.getConfig() != options.inPreferredConfig) {
                final Bitmap newBitmap = copyBitmap(bitmap, options.inPreferredConfig, false);
                bitmap.recycle();
                bitmap = newBitmap;
            }

            final float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            // Without a positive limit, Integer.MAX_VALUE leaves only the even-width adjustment
            // able to change the size.
            bitmap = scaleDownBitmap(bitmap, 0 < maxLongEdge ? maxLongEdge : Integer.MAX_VALUE, ratio, true);
            // Orientation is read from the same path and applied last, on the already reduced
            // bitmap.
            bitmap = applyExifRotation(bitmap, imagePath);
            return bitmap;
        } catch (IOException e) {
            Log.debug(TAG, "imagePath:" + imagePath + ", decodeWithLimit failed, inJustDecodeBounds: false"
                    + ", e:" + e);
            return null;
        }
    }

    /**
     * Estimates bytes as width times height times 2 for RGB_565, or times 4 for ARGB_4444 and
     * ARGB_8888. Other configs keep the bare pixel count. For example, 1000x1000 ARGB_8888 reports
     * 4000000. Free, total and max heap from Runtime follow, and the message is also logged.
     */
    public static String buildOutOfMemoryMessage(int width, int height, Bitmap.Config config) {
        final StringBuilder buf = new StringBuilder();
        buf.append("[createBitmap][OutOfMemoryError]")
                .append(" width(").append(width).append(")")
                .append(", height(").append(height).append(")")
                .append(", config(").append(config.name()).append(")")
                .append(", memNeeded(");
        // The long cast keeps large products exact, e.g. 50000x50000 is 2.5 billion, beyond int
        // range.
        long mem = (long) width * height;
        if (config == Bitmap.Config.RGB_565) {
            mem *= 2L;
        } else if (config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.ARGB_8888) {
            mem *= 4L;
        }
        buf.append(mem);
        buf.append("), mem(");
        final Runtime runtime = Runtime.getRuntime();
        buf.append(runtime.freeMemory())
                .append("/").append(runtime.totalMemory())
                .append("/").append(runtime.maxMemory())
                .append(")");
        final String msg = buf.toString();
        Log.debug(TAG, msg);
        return msg;
    }

    /**
     * Skips null or already recycled bitmaps and swallows any exception from recycle, so repeated
     * calls on the same bitmap are harmless.
     */
    public static void recycleSafely(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Used by loadBitmap and ImageRequest to recognise asset URIs.
     */
    private static final String ASSET_PREFIX = "assets://";

    /**
     * Turns a path or URI into the string Glide loads plus the options for that load. Both public
     * fields are set once, in the constructor.
     */
    public static class ImageRequest {
        public String url;
        public BaseRequestOptions<?> requestBuilder;

        public ImageRequest(String uri) {
            // 是否為網路圖
            boolean isHttpOrHttps = URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri);
            if (uri.startsWith(ASSET_PREFIX)) {
                // 處理assets://的uri
                url = AssetUtils.assetsToFileUri(uri);
            } else if (!uri.startsWith("file:///android_asset/") && !isHttpOrHttps && PfCommon.isValidBitmap(uri)) {
                // A local path that is not an android_asset URL and that PfCommon.isValidBitmap
                // accepts is turned into a content URI string. Anything else is used unchanged.
                Uri convertedUri = UriUtils.toContentUri(Uri.fromFile(new File(uri)));
                url = convertedUri.toString();
            } else {
                url = uri;
            }

            // dontTransform and IMMEDIATE priority apply to every request. Only the disk cache
            // strategy depends on whether the source is http or https.
            RequestOptions options = new RequestOptions()
                    .dontTransform()
                    // 網路圖與本地圖使用不同的cache策略
                    .diskCacheStrategy(isHttpOrHttps ?
                            DiskCacheStrategy.DATA :
                            DiskCacheStrategy.NONE);

            requestBuilder = options.priority(Priority.IMMEDIATE);
        }

    }

    @SuppressLint("CheckResult")
    public static void loadInto(final String uri, final ImageView target, final @DrawableRes int placeHolder, boolean skipMemoryCache) {
        // Returns without touching the view when the URI is empty, or when the view's context is
        // an Activity that ConditionalGuards reports as not alive, so no Glide request starts in
        // those cases.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Context context = target.getContext();
        if (context instanceof Activity && !ConditionalGuards.isActivityAlive((Activity) context)) {
            Log.error(TAG, "Activity is destroyed");
            return;
        }

        ImageRequest req = new ImageRequest(uri);
        BaseRequestOptions builder = Glide.with(context)
                .load(req.url);

        // The return value is ignored and the builder is used as a raw type. This relies on
        // Glide's option setters changing the builder in place, which is what the CheckResult
        // suppression covers.
        if (skipMemoryCache) {
            builder.skipMemoryCache(true);
        }

        ((RequestBuilder) builder.placeholder(placeHolder))
                .apply(req.requestBuilder)
                .into(target);
    }

    /**
     * Returns fromBitmap itself when there is no readable orientation, when the code maps to the
     * identity, or when reading fails. Otherwise it returns a new bitmap and recycles fromBitmap,
     * so callers must use only the returned value.
     */
    public static Bitmap applyExifRotation(@NonNull Bitmap fromBitmap, @NonNull String exifPath) {
        // 檢查圖片方向是否需要transform
        Bitmap newBitmap = fromBitmap;
        try {
            String exifValue = null;
            final ExifInterface exif = ImageUtils.readExif(exifPath);
            if (exif != null) {
                exifValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            }
            if (!StringUtils.isNullOrEmpty(exifValue)) {
                int orientation = Integer.parseInt(exifValue);
                Matrix matrix = ImageUtils2.getExifOrientationMatrix(orientation);
                if (!matrix.isIdentity()) {  // 有需要轉換 --> 生出新的圖檔
                    // An OutOfMemoryError from this call is an Error rather than an Exception, so
                    // it passes the catch below and reaches the caller.
                    Bitmap nb = ImageUtils2.createTransformedBitmap(fromBitmap, 0, 0, fromBitmap.getWidth(), fromBitmap.getHeight(), matrix, false);
                    if (nb != fromBitmap) {  // 回收舊圖檔. 若ImageUtils2.createTransformedBitmap()回傳原圖則不可recycle()
                        newBitmap = nb;
                        fromBitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            // orientation could not be read or parsed; keep the original bitmap
        }
        return newBitmap;
    }

    // Scales the bitmap so that its long edge fits maxLongEdge and its width is even.
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int maxLongEdge, float aspectRatio, boolean filter) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Always Check even if w & h are already in limits.
        if (w <= maxLongEdge && h <= maxLongEdge && w % 2 == 0) {
            return bitmap;
        }

        // Inverting the ratio to at most 1 makes the short edge always equal the long edge times
        // the ratio. For example, 2000x1500 with limit 1000 gives ratio 0.75, w 1000 and h 750.
        if (aspectRatio > 1.0) {
            aspectRatio = 1.0f / aspectRatio;
        }

        if (w > h) {
            w = Math.min(maxLongEdge, w);
            h = Math.round(w * aspectRatio);
        } else {
            h = Math.min(maxLongEdge, h);
            w = Math.round(h * aspectRatio);
        }
        // Only the width is forced even, and the height may stay odd. A 999x500 bitmap under a
        // 1000 limit still comes here: w stays 999, h rounds to 500 from ratio 0.5005, then w
        // becomes 1000.
        if (w % 2 == 1) {
            w += 1;
        }
        // The input is recycled only when createScaledBitmap returned a different object, so
        // callers must keep only the returned bitmap.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, w, h, filter);
        if (bitmap != resized) {
            bitmap.recycle();
        }
        return resized;
    }
}
