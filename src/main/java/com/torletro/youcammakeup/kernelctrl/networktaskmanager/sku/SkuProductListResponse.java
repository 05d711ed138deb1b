/*
 * Gson-mapped product list reply with only a GUID and a last-modified time per product; it is
 * SkuListResponse without the mask. Defaults are an empty list, an empty GUID and -1 for keys
 * absent from the JSON.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class SkuProductListResponse extends GsonBaseResponse {

    /**
     * Immutable empty default, so a reply without products gives an empty list that cannot be
     * modified.
     */
    private final List<SkuProductSummary> products = Collections.emptyList();

    @NonNull
    public List<SkuProductSummary> getProducts() {
        return products;
    }

    @Gsonlizable
    public static final class SkuProductSummary {

        private final String productGUID;

        private final long lastModified;

        /**
         * Gson calls this no-arg constructor, so an empty GUID and -1 remain for missing keys.
         */
        public SkuProductSummary() {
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
    }
}
