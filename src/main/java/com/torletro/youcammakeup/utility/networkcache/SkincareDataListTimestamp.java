/*
 * Marks the skincare data list stale when the time stored under key, which defaults to -1, is
 * below the last-modified time in the skincare status cache. record saves that remote time, and
 * any failure while reading it counts as 0.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheInvalidator;

import com.pf.common.utility.ModelPathDecoders;

/**
 * Stale when the stored last-modified time is older than the one in the skincare status.
 */
public class SkincareDataListTimestamp extends CacheInvalidator.CacheRule {
    public SkincareDataListTimestamp(ModelPathDecoders prefs, String key) {
        super(prefs, key);
    }

    @Override
    public boolean isStale() {
        return prefs.getLong(key, -1L) < remoteLastModified();
    }

    @Override
    public void record() {
        prefs.putLongIfChanged(key, remoteLastModified());
    }

    public final long remoteLastModified() {
        try {
            return CacheProviders.JSONCacheProviders.INSTANCE.skincareStatusCacheHelper.get().getSkincareListLastModified();
        } catch (Throwable ignored) {
            return 0L;
        }
    }
}
