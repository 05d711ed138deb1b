/*
 * Keeps an in-memory map from ad IDs to shopping links. loadShoppingLinks fills it from a periodic
 * cache while that cache is fresh, and from a network task otherwise. hasLink and getLink read the
 * map directly, so they find nothing until a load has succeeded.
 */
package com.torletro.youcammakeup.widgetpool.panel.lookspanel;

import app.network.response.ShoppingLinksResponse;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.pf.common.utility.Log;

import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An enum with no constants, used only as a holder for static members.
 */
public enum MakeupStoreShoppingHelper
{
    ;

    private static final String TAG = "MakeupStoreShoppingHelper";

    private static final Map<String, String> shoppingLinks        = new HashMap<>();

    public static void loadShoppingLinks() {
        fetchLinks()
                .subscribe(links -> processMakeupStoreShoppingLinks(links), e -> logErrorIfExist(e));
    }

    private static void processMakeupStoreShoppingLinks(final Map<String, String> links) {
        Log.debug(TAG, "processMakeupStoreShoppingLinks: " + links);
        shoppingLinks.clear();
        shoppingLinks.putAll(links);
    }

    private static void logErrorIfExist(Throwable e) {
        Log.e(TAG, "processMakeupStoreShoppingLinks", e);
    }

    public static void clearCache() {
        PeriodicCache.MakeupStoreShoppingLinkStatus.clearCache();
        shoppingLinks.clear();
    }

    public static boolean hasLink(String adSpotAdId) {
        return shoppingLinks.containsKey(adSpotAdId);
    }

    public static String getLink(String adSpotAdId) {
        // Returns null for an unknown ID; hasLink tells that case apart from a stored null value.
        return shoppingLinks.get(adSpotAdId);
    }

    private static Single<Map<String, String>> fetchLinks() {

        if (!PeriodicCache.MakeupStoreShoppingLinkStatus.isExpired()) {
            JSONObject json = PeriodicCache.MakeupStoreShoppingLinkStatus.getJson();

            // A missing cached JSON, or one that parses to no links, falls through to the network
            // request even when the cache has not expired.
            Map<String, String> links = json != null ? ShoppingLinksResponse.parseShoppingLinks(json) : Collections.emptyMap();

            if (!links.isEmpty()) {
                return Single.just(links);
            }
        }

        return new Factory.StoreInfoTask(PeriodicCache.MakeupStoreShoppingLinkStatus)
                .build()
                .map(response -> response.getShoppingLinks());
    }
}
