package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.AssetUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The texture and mask images the palette rows draw (lipstick textures, gloss and shine masks),
 * decoded once from their asset or file path and kept for the activity that shows them. A view's
 * cache is the one of the activity it sits in.
 */
public final class DrawableCache {
    /** Decoded images kept for one activity, in kilobytes. */
    private static final int MAX_KB = 8 * 1024;

    private static final Map<Context, DrawableCache> CACHES = new WeakHashMap<>();

    // The resources only: the map's keys are held weakly, so the cache must not hold its context.
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(MAX_KB) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return Math.max(1, value.getBitmap().getByteCount() / 1024);
        }
    };

    private DrawableCache(Context context) {
        this.resources = context.getResources();
    }

    @NonNull
    public static DrawableCache forActivity(@NonNull Activity activity) {
        return of(activity);
    }

    /** The cache of the activity the view is in (the application's when it is in none). */
    @NonNull
    public static DrawableCache forView(@NonNull View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        return of(context instanceof Activity ? context : view.getContext().getApplicationContext());
    }

    private static DrawableCache of(Context context) {
        synchronized (CACHES) {
            DrawableCache cache = CACHES.get(context);
            if (cache == null) {
                cache = new DrawableCache(context);
                CACHES.put(context, cache);
            }
            return cache;
        }
    }

    /**
     * The image at the path (an assets:// address or a file path), decoded on the first call;
     * null for an empty path or an image that can't be read.
     */
    @Nullable
    public BitmapDrawable getDrawable(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            Bitmap bitmap = AssetUtils.loadBitmapFromAssets(path);
            if (bitmap == null) {
                return null;
            }
            drawable = new BitmapDrawable(resources, bitmap);
            drawables.put(path, drawable);
        }
        return drawable;
    }
}
