package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.pf.common.utility.NamedPreferences;

import lombok.val;

import app.network.response.DbProvider;

/** Helps to clearing or getting json string from local SharedPreferences. */
public final class NetworkCacheHelper {
    public static final NamedPreferences preferences;

    static {
        preferences = new NamedPreferences("YMK_Network_Cache_Preference");
    }

    public static void clearPreferences() {
        preferences.clearAll();
    }

    public static void clearCacheStatus() {
        val helper = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper;
        // Drops the stored status, so the next read asks the server again.
        helper.getCache().flush();
    }

    /**
     * Returns null when no status is cached.
     */
    public static @Nullable DbProvider getCacheStatus() {
        val helper = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper;
        return helper.get();
    }
}
