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
        // Clears through the editor; whether the change is saved depends on the helper.
        helper.getEditor().clear();
    }

    /**
     * Returns null when no status is cached.
     */
    public static @Nullable DbProvider getCacheStatus() {
        val helper = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper;
        return helper.get();
    }
}
