/*
 * Persists banner state in one named ModelPathDecoders store: the current country and language,
 * the brand banner JSON, per-ad-unit history, results and last request times, and the
 * promote-subscription result, server response and history. Getters read stored strings and hand
 * them to BannerUtils parsers. Most setters write only when the value changed. Keys written by
 * saveHistory and saveResult are also recorded in a registry set, so clearAll can remove them in
 * one pass.
 */
package com.torletro.youcammakeup.utility.banner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.collect.Sets;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ModelPathDecoders;

import app.network.response.ItemListResponse;

import ad.AdConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BannerPrefs {
    /**
     * The nested holder means the store is created on first use of getPrefs, through the JVM's
     * lazy initialization of nested classes.
     */
    public static class PrefsHolder {
        public static final ModelPathDecoders prefs = new ModelPathDecoders("YOUPERFECT_BANNER");
    }

    /**
     * This is a read-modify-write of the registry. getAllKeys returns a copy, so the new key
     * persists only through the put below, and adding a key already present leaves the stored set
     * unchanged.
     */
    public static void addKey(String newKey) {
        Set<String> allKeys = getAllKeys();
        allKeys.add(newKey);
        getPrefs().putStringSetIfChanged("KEY_ALL_RESULT_AND_HISTORY_LIST", allKeys);
    }

    public static String getCurrentCountry() {
        return getPrefs().getString("CURRENT_COUNTRY", "");
    }

    public static String getCurrentLanguage() {
        return getPrefs().getString("CURRENT_LANGUAGE", "");
    }

    public static Map<String, List<AdConfig.AdBanner>> getBrandBannerMap() {
        String json = getPrefs().getString(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getAdUnitId(), "");
        return BannerUtils.parseBrandBanners(json);
    }

    /**
     * A missing or empty stored set yields an empty set. The result is always a new HashSet, so
     * callers may modify it without touching the stored value.
     */
    public static Set<String> getAllKeys() {
        Set<String> defValue = new HashSet<>();
        Set<String> result = getPrefs().getStringSet("KEY_ALL_RESULT_AND_HISTORY_LIST", defValue);
        return Sets.newHashSet(CollectionUtils.isCollectionEmpty(result)? defValue : result);
    }

    @Nullable
    public static ItemListResponse getPromoteSubscribeResult() {
        String responseStr =  getPrefs().getString("PROMOTE_SUBSCRIBE_BANNER_RESULT", "");
        return BannerUtils.parseResponse(responseStr);
    }

    public static ArrayList<AdConfig.AdBanner> getPromoteSubscribeHistory() {
        String historyStr =  getPrefs().getString("PROMOTE_SUBSCRIBE_BANNER_HISTORY", "");
        return BannerUtils.parseHistory(historyStr);
    }

    @Nullable
    public static ItemListResponse getPromoteSubscribeServerResponse() {
        String responseStr =  getPrefs().getString("PROMOTE_SUBSCRIBE_BANNER_SERVER_RESPONSE", "");
        return BannerUtils.parseResponse(responseStr);
    }

    public static ArrayList<AdConfig.AdBanner> getHistory(String adUnitId) {
        String historyStr = getPrefs().getString(adUnitId + "_HISTORY", "");
        return BannerUtils.parseHistory(historyStr);
    }

    /**
     * Returns false for an empty id. Otherwise it returns what BannerUtils.isExpired reports for
     * the stored time (0 if none was ever set) against requestInterval, and refreshWith sends a
     * request when this is true.
     */
    public static boolean hasRecentRequest(String adUnitId) {
        return !TextUtils.isEmpty(adUnitId) &&
                BannerUtils.isExpired(getPrefs().getLong(adUnitId + "_LAST_REQUEST_TIME", 0), BannerUtils.requestInterval);
    }

    public static ModelPathDecoders getPrefs() {
        return PrefsHolder.prefs;
    }

    /**
     * Removes only the keys recorded through addKey, then resets the registry. The country,
     * language, brand, last-request and promote-subscription keys are not registered, so they
     * stay.
     */
    public static void clearAll() {
        for (String key : getAllKeys()) {
            getPrefs().removeKey(key);
        }
        getPrefs().putStringSetIfChanged("KEY_ALL_RESULT_AND_HISTORY_LIST", new HashSet<String>());
    }

    public static void setCurrentCountry(String country) {
        getPrefs().putStringIfChanged("CURRENT_COUNTRY", country);
    }

    public static void setCurrentLanguage(String language) {
        getPrefs().putStringIfChanged("CURRENT_LANGUAGE", language);
    }

    public static void setBrandBanner(String brandBannerJson) {
        getPrefs().putStringIfChanged(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getAdUnitId(), brandBannerJson);
    }

    public static void setLastRequestTime(String adUnitId, long timeInMillis) {
        // Empty ids and negative times are ignored without any signal to the caller.
        if (!TextUtils.isEmpty(adUnitId) && timeInMillis >= 0) {
            getPrefs().putLongIfChanged(adUnitId + "_LAST_REQUEST_TIME", timeInMillis);
        }
    }

    /**
     * Writes unconditionally through the editor, skipping the changed-value check that the other
     * setters use.
     */
    public static void setPromoteSubscribeResult(String result) {
        getPrefs().edit().putString("PROMOTE_SUBSCRIBE_BANNER_RESULT", result).apply();
    }

    public static void setPromoteSubscribeServerResponse(String response) {
        getPrefs().edit().putString("PROMOTE_SUBSCRIBE_BANNER_SERVER_RESPONSE", response).apply();
    }

    public static void setPromoteSubscribeHistory(String history) {
        getPrefs().edit().putString("PROMOTE_SUBSCRIBE_BANNER_HISTORY", history).apply();
    }

    /**
     * Registers the key before writing so clearAll can remove it later. getHistory reads the same
     * key built from adUnitId plus _HISTORY.
     */
    public static void saveHistory(String adUnitId, String historyStr) {
        String tmpKey = adUnitId + "_HISTORY";
        addKey(tmpKey);
        getPrefs().putStringIfChanged(tmpKey, historyStr);
    }

    public static void saveResult(String adUnitId, String responseStr) {
        String tmpKey = adUnitId + "_RESULT";
        addKey(tmpKey);
        getPrefs().putStringIfChanged(tmpKey, responseStr);
    }
}
