/*
 * Gson-mapped SKU list reply in which each nested SkuItem holds the skuGUID value and a
 * last-modified time. getSkuGuids exposes the GUIDs as a lazy Lists.transform view over skus. Each
 * item is null-checked as the view reads it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;
import validation.Preconditions2;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class SkuResponse extends GsonBaseResponse {

    /**
     * Fails through Preconditions2 when the transformed view reaches a null item.
     */
    private static String toSkuGuid(SkuItem skuItem) {
        return SkuItem.extractSkuGuid(Preconditions2.requireNonNull(skuItem));
    }

    private final String message;

    /**
     * The immutable empty default keeps getSkus and getSkuGuids usable when the reply has no skus
     * key.
     */
    private final List<SkuItem> skus = Collections.emptyList();

    public SkuResponse() {
        message = "";
    }

    public List<String> getSkuGuids() {
        return Lists.transform(skus, SkuResponse::toSkuGuid);
    }

    public List<SkuItem> getSkus() {
        return skus;
    }

    @Gsonlizable
    public static final class SkuItem {

        /**
         * Maps the JSON key skuGUID onto this differently cased field.
         */
        @SerializedName("skuGUID")
        private final String skuGuid;

        private final long lastModified;

        /**
         * Gson calls this no-arg constructor, so an empty GUID and -1 remain when the keys are
         * missing.
         */
        public SkuItem() {
            skuGuid = "";
            lastModified = -1L;
        }

        /**
         * Used by toSkuGuid, so the outer class reads the private field through a method
         * reference.
         */
        private static String extractSkuGuid(SkuItem skuItem) {
            return skuItem.skuGuid;
        }

        public String getSkuGuid() {
            return skuGuid;
        }
    }
}
