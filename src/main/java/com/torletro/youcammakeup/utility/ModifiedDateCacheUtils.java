/*
 * Keeps three named caches, each holding a JSON payload string and a last-modified timestamp in
 * its own preference store. The store is named "ModifiedDateCache_" plus the constant's key, and
 * the payload key is that same string. Callers read and write through getCachedJson,
 * saveCachedJson, getModifiedDate and setModifiedDate, and clearCache drops both entries.
 * CacheKeys rebuilds the same six key names for the general settings store so leftovers there can
 * be removed. A separate store records, with one boolean flag, that this removal has been done.
 */
package com.torletro.youcammakeup.utility;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.ModelPathDecoders;

import java.util.List;

import org.json.JSONObject;

public enum ModifiedDateCacheUtils {
    LUXURY_STATUS("LuxuryCustomerStatus"),
    CUSTOMER_STATUS("CustomerStatus"),
    BRAND_SKU_STATUS("BrandSkuStatus");

    /**
     * Builds a new array on each call with the three constants in declaration order.
     */
    public static ModifiedDateCacheUtils[] all() {
        return new ModifiedDateCacheUtils[]{
                LUXURY_STATUS,
                CUSTOMER_STATUS,
                BRAND_SKU_STATUS
        };
    }


    /**
     * Shared by all constants. Its only key is the OLD_KEYS_REMOVED flag, which is kept apart from
     * the per-cache stores.
     */
    public static final ModelPathDecoders oldKeyPreferences = new ModelPathDecoders("ModifiedDateCacheOldKey");

    public static boolean isOldKeysRemoved() {
        // Defaults to false, so the removal counts as pending until markOldKeysRemoved has run
        // once.
        return oldKeyPreferences.getBoolean("OLD_KEYS_REMOVED", false);
    }

    public static void markOldKeysRemoved() {
        oldKeyPreferences.putBooleanIfChanged("OLD_KEYS_REMOVED", true);
    }

    /** isOldKeysRemoved / markOldKeysRemoved under the names SplashActivity uses. */
    public static boolean isCleared() {
        return isOldKeysRemoved();
    }

    public static void markCleared() {
        markOldKeysRemoved();
    }


    private final ModelPathDecoders preferences;
    /**
     * Both the payload key and the store name. For CUSTOMER_STATUS it is
     * "ModifiedDateCache_CustomerStatus".
     */
    private final String cachePreferenceKeey;
    /**
     * For CUSTOMER_STATUS this is "CustomerStatus_LAST_MODIFIED_DATE".
     */
    private final String modifiedDateKay;

    ModifiedDateCacheUtils(final String preferenceKey) {
        this.preferences = new ModelPathDecoders("ModifiedDateCache_" + preferenceKey);
        this.cachePreferenceKeey = "ModifiedDateCache_" + preferenceKey;
        this.modifiedDateKay = preferenceKey + "_LAST_MODIFIED_DATE";
    }

    public void clearCache() {
        // Removes payload and timestamp in one call, so getModifiedDate falls back to 0 and
        // getCachedJson parses the empty default.
        preferences.removeKeys(Lists.newArrayList(cachePreferenceKeey, modifiedDateKay));
    }

    @Nullable
    public JSONObject getCachedJson() {
        // With nothing saved, the empty default string goes to JsonUtils.parseJson, and the method
        // is marked @Nullable.
        return JsonUtils.parseJson(preferences.getString(cachePreferenceKeey, ""));
    }

    public long getModifiedDate() {
        // 0 means no date has been recorded.
        return preferences.getLong(modifiedDateKay, 0L);
    }

    public void saveCachedJson(final JSONObject jsonObject) {
        // Stores the JSON's toString() form, which getCachedJson parses back. A null jsonObject
        // throws here.
        preferences.putStringIfChanged(cachePreferenceKeey, jsonObject.toString());
    }

    public void setModifiedDate(final long lastModifiedDate) {
        preferences.putLongIfChanged(modifiedDateKay, lastModifiedDate);
    }


    /**
     * Targets PreferenceHelper.getSettings(), the general store, and not the per-constant stores
     * the enum writes to.
     */
    public static final class CacheKeys {
        /**
         * Marked to run off the main thread, because it removes preference keys.
         */
        @WorkerThread
        public static void clearCacheKeys() {
            PreferenceHelper.getSettings().removeKeys(getCacheKeys());
        }

        /**
         * Gives six names, paired per status in list order. For "CustomerStatus" the pair is
         * "ModifiedDateCache_CustomerStatus" then "CustomerStatus_LAST_MODIFIED_DATE". These match
         * the names each enum constant uses in its own store.
         */
        public static Iterable<String> getCacheKeys() {
            final List<String> oldCacheKeys = ImmutableList.of(
                    "LuxuryCustomerStatus", "CustomerStatus", "BrandSkuStatus");

            final ImmutableList.Builder<String> listBuilder = ImmutableList.builder();

            for (final String oldKey : oldCacheKeys) {
                listBuilder.add("ModifiedDateCache_" + oldKey);
                listBuilder.add(oldKey + "_LAST_MODIFIED_DATE");
            }

            return listBuilder.build();
        }
    }
}
