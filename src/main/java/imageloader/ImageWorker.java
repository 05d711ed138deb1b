package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import threading.NamedThreadFactory;

/**
 * Loads images into image views off the main thread: a subclass decodes each item in
 * {@link #processBitmap}, and the results are kept in an {@link ImageCache} once one is added.
 */
public abstract class ImageWorker {

    public interface OnImageLoadedListener {
        /** Called on the main thread once the view shows the image, or failed to get one. */
        void onImageLoaded(boolean success);
    }

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(2, NamedThreadFactory.namedCounting("ImageWorker"));

    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache imageCache;

    protected ImageWorker(Context context) {
        this.context = context;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /** Drops the images kept in memory (the screen that owns this worker is going away). */
    public void clearMemory() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /** The owner is done with this worker: its kept images go; the decoding threads are shared and stay. */
    public void shutdown() {
        clearMemory();
    }

    /**
     * Shows the image of data in the view. A cached image is set at once; any other is decoded on a
     * worker thread and set only if the view still waits for the same data. listener is told the
     * outcome when it is an {@link OnImageLoadedListener}.
     */
    public void load(final Object data, final ImageView imageView, final Object listener) {
        if (data == null || imageView == null) {
            return;
        }
        final String key = String.valueOf(data);
        final Bitmap cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            notifyLoaded(listener, true);
            return;
        }
        imageView.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = processBitmap(data, imageCache != null);
                if (bitmap != null && imageCache != null) {
                    imageCache.addBitmapToCache(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view recycled for other data in the meantime keeps its new image.
                        if (!key.equals(imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        notifyLoaded(listener, bitmap != null);
                    }
                });
            }
        });
    }

    private static void notifyLoaded(Object listener, boolean success) {
        if (listener instanceof OnImageLoadedListener) {
            ((OnImageLoadedListener) listener).onImageLoaded(success);
        }
    }

    /**
     * Decodes the image of data; runs on a worker thread. Returns null when there is none.
     */
    public abstract Bitmap processBitmap(Object data, boolean withCache);
}
