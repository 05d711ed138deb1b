/*
 * Ad helpers: expiry checks against CacheDurations, Glide disk-cache warming for icon urls, and
 * debug logging under one tag.
 */
package app.ads;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.pf.common.utility.Log;

import app.context.PfCommon;
import com.bumptech.glide.request.RequestOptions;

public class AdUtils {
    public static boolean isExpired(long loadTime) {
        // Zero means no load time was recorded, so such a value never counts as expired.
        if (loadTime == 0) {
            return false;
        }
        // Whole seconds, truncated: a load 3,599,900 ms ago gives 3599, under the default 3600, so
        // not yet expired.
        long diff = (System.currentTimeMillis() - loadTime) / 1000;
        return diff >= CacheDurations.currentExpirySeconds;
    }

    public static void preloadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Source bytes go to disk only, skipping the memory cache.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true);
        Glide.with(PfCommon.getContext())
                .load(url)
                .apply(options)
                .preload();
    }

    public static void logInfo(@NonNull String message) {
        Log.debug("PFAdWrapper", message);
    }
}
