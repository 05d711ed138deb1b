/*
 * Gson-mapped product list reply in which each SkuProductInfo carries a product GUID, a
 * last-modified time and a SkuMask of item GUIDs. Defaults are empty lists, an empty GUID and -1.
 * These apply when a key is absent, so the getters then return values instead of null.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class SkuListResponse extends GsonBaseResponse {

    /**
     * Starts as an immutable empty list, so a reply without products yields a list that cannot be
     * modified.
     */
    private final List<SkuProductInfo> products = Collections.emptyList();

    @NonNull
    public List<SkuProductInfo> getProducts() {
        return products;
    }

    @Gsonlizable
    public static final class SkuProductInfo {

        private final String productGUID;

        /**
         * Stays -1 when the entry has no lastModified key.
         */
        private final long lastModified;

        /**
         * Starts as an empty SkuMask, so an entry without a mask still yields an object with an
         * empty item list.
         */
        private final SkuMask mask = new SkuMask();

        /**
         * Gson calls this no-arg constructor, so these defaults survive for missing keys.
         */
        public SkuProductInfo() {
            productGUID = "";
            lastModified = -1L;
        }

        @NonNull
        public String getProductGUID() {
            return productGUID;
        }

        public long getLastModified() {
            return lastModified;
        }

        @NonNull
        public SkuMask getMask() {
            return mask;
        }
    }

    @Gsonlizable
    public static final class SkuMask {
        /**
         * Immutable empty default keeps getItemGuids usable when the key is absent.
         */
        private final List<String> itemGuids = Collections.emptyList();

        @NonNull
        public List<String> getItemGuids() {
            return itemGuids;
        }
    }
}
