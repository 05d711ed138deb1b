package imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * The image loader's memory cache: decoded bitmaps by the key of what they were loaded from, up to a
 * share of the app's memory.
 */
public class ImageCache {

    public static class ImageCacheParams {
        /** Size in kilobytes; 5 MB until a share of memory is set. */
        public int memCacheSize = 5 * 1024;
        /** Kept for callers that turn it off; this cache holds bitmaps in memory only. */
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * Sizes the cache as a share of the app's maximum memory, between 0.01 and 0.8.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Kilobytes, at least 1, so that an empty bitmap still counts.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
