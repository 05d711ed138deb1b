/*
 * Loads bitmaps from app assets into ImageViews, keeping one ImageWorker-based loader per Activity
 * in the static INSTANCES map. The static loadImage maps the view's context to its Activity, gets
 * or lazily creates that Activity's loader, and passes the asset path to ImageWorker.load.
 * processBitmap later reads the bitmap from assets by that path. removeManager drops an entry, so
 * the next call for that Activity builds a new loader.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pf.common.utility.AssetUtils;

import java.util.Map;

import collections.WeakIdentityMap;
import imageloader.ImageCache;
import imageloader.ImageWorker;
import validation.Preconditions2;

public class ActivityImageLoader extends ImageWorker {
    public static final Map<Activity, ActivityImageLoader> INSTANCES = new WeakIdentityMap<>();

    public static void loadImage(@NonNull final ImageView view, final String path) {
        getManagerForView(view).loadImage(path, view);
    }

    @NonNull
    public static ActivityImageLoader createManager(@NonNull final Activity activity) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, null);

        cacheParams.diskCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(0.15f);
        ActivityImageLoader manager = new ActivityImageLoader(activity);
        // The cache lives in memory only, at 15%. The cast requires a FragmentActivity and throws
        // ClassCastException for any other Activity.
        manager.addImageCache(((FragmentActivity) activity).getSupportFragmentManager(), cacheParams);

        return manager;
    }

    public static void removeManager(@NonNull final Activity activity){
        if(INSTANCES.get(Preconditions2.checkNotNull(activity)) != null){
            INSTANCES.remove(Preconditions2.checkNotNull(activity));
        }
    }

    @NonNull
    public static ActivityImageLoader getManager(@NonNull Activity activity) {
        ActivityImageLoader manager = INSTANCES.get(Preconditions2.checkNotNull(activity));
        if (manager == null) {
            manager = createManager(activity);
            INSTANCES.put(activity, manager);
        }
        return manager;
    }

    @NonNull
    public static ActivityImageLoader getManagerForView(@NonNull View view) {
        // The view's context must itself be an Activity, or this cast throws.
        return getManager((Activity) view.getContext());
    }

    public ActivityImageLoader(Activity activity) {
        super(activity);
    }

    public void loadImage(final String run, final ImageView imageView) {
        // The boxed false fills the listener argument, so this reaches load(Object, ImageView,
        // Object) with no callback.
        load(run, imageView, false);
    }

    public void loadImageWithListener(final String run, final ImageView imageView, final OnImageLoadedListener listener) {
        super.load(run, imageView, listener);
    }

    @Override
    @Deprecated
    public void load(Object run, ImageView imageView, Object listener) {
        super.load(run, imageView, listener);
    }

    @Override
    public Bitmap processBitmap(Object item, boolean withCache) {
        // The item is the asset path given to loadImage; String.valueOf turns a null item into the
        // text null.
        final String path = String.valueOf(item);
        return AssetUtils.loadBitmapFromAssets(path);
    }
}
