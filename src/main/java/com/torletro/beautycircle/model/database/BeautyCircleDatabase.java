package com.torletro.beautycircle.model.database;

import androidx.annotation.NonNull;

import app.cache2.CacheDao;

import com.renvivel.model.Cache;

/** The Beauty Circle data kept on the device: cached server responses, by id. */
public final class BeautyCircleDatabase {
    private static final BeautyCircleDatabase INSTANCE = new BeautyCircleDatabase();

    private final CacheDao cacheDao = new CacheDao();

    private BeautyCircleDatabase() {
    }

    public static BeautyCircleDatabase getInstance() {
        return INSTANCE;
    }

    /** The cached response of the id, or null when none with data is stored. */
    public Cache getCache(@NonNull String id) {
        return cacheDao.findCache(id);
    }

    public void putCache(@NonNull Cache cache) {
        cacheDao.save(cache);
    }
}
