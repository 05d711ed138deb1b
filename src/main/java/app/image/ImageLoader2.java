package app.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;

import java.util.concurrent.ExecutionException;

import io.reactivex.Single;

import com.bumptech.glide.request.RequestOptions;

public class ImageLoader2 {
    /** Shows the image at the uri in the view, with the placeholder until it is loaded. */
    public static void loadImage(Uri uri, ImageView view, @DrawableRes int placeholderResId) {
        Glide.with(view).load(uri).placeholder(placeholderResId).into(view);
    }

    /**
     * Shows the image at the address in the view, with the placeholder until it is loaded (the look
     * lists give a store item's thumbnail url: the one image its metadata names for a list cell).
     */
    public static void loadImage(String url, ImageView view, @DrawableRes int placeholderResId) {
        Glide.with(view).load(url).placeholder(placeholderResId).into(view);
    }

    @WorkerThread
    public static Bitmap loadBitmap(Context context, final String url, final boolean skipMemoryCache) {
        // Null width and height fall back to the screen size, so the bitmap is decoded no larger
        // than the display.
        return loadBitmapSized(context, url, skipMemoryCache, null, null);
    }

    @WorkerThread
    public static Bitmap loadBitmapSized(
            Context context,
            final String url,
            final boolean skipMemoryCache,
            Integer width,
            Integer height) {
        // A null context or empty url yields null instead of starting a request.
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // Http and https urls must also match the standard web-URL pattern; anything else returns
        // null without reaching Glide.
        if (URLUtil.isNetworkUrl(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            return null;
        }

        try {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(skipMemoryCache)
                    .disallowHardwareConfig()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .override(width != null ? width : ResourceUtils.getScreenWidth(),
                            height != null ? height : ResourceUtils.getScreenHeight())
                    .downsample(DownsampleStrategy.CENTER_INSIDE);
            // submit().get() blocks until the bitmap is decoded, so this must never run on the
            // main thread.
            return Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .submit()
                    .get();
        } catch (InterruptedException e) {
            // Restore the interrupt flag so callers up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            Log.errorWithThrowable("PfImageView", "InterruptedException", e);
        } catch (ExecutionException e) {
            Log.errorWithThrowable("PfImageView", "ExecutionException", e);
        } catch (Exception e) {
            Log.wtfFromThrowable("PfImageView", e);
        }
        // Every failure path ends here, so callers must handle a null bitmap.
        return null;
    }

    @WorkerThread
    public static void preloadImage(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // Fire-and-forget at low priority; the result lands only in Glide's caches and nothing
            // is returned.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).priority(Priority.LOW).preload();
        }
    }

    /**
     * Prefetches the images of the makeup tree of the given kind: the tree's items carry no image
     * address (GetTreeResponse.MakeupItem holds an id, a guid and a date), so nothing is fetched; the
     * answer is the number of images fetched (0).
     */
    public static Single<Integer> prefetch(MakeupItemTreeManager.DisplayMakeupType type) {
        return Single.just(0);
    }
}
