package com.pf.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A cache of at most maxSize bitmaps, named for the logs. A subclass makes a missing bitmap on
 * first get by overriding create; without one a missing key stays missing.
 */
public class CreatingLruCache<K> extends LruCache<K, Bitmap> {
    public final String name;

    public CreatingLruCache(int maxSize) {
        this(maxSize, "CreatingLruCache");
    }

    public CreatingLruCache(int maxSize, String name) {
        super(maxSize);
        this.name = name;
    }
}
