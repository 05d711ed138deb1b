/*
 * Builds the version 3 barcode scan event, either directly from an operation and barcode or from a
 * BarcodeScanBuilder that can add campaign, customer, store and prefixed item ids. Both
 * constructors pass their params to addParams rather than finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class YMKBarcodeScanEvent extends FlurryBaseEvent {
    public YMKBarcodeScanEvent(@NonNull Operation operation, @NonNull String barcode) {
        super("YMK_BarcodeScan");
        Map<String, String> eventParams = new HashMap<>();
        operation.addOperation(eventParams);
        eventParams.put("barcode", barcode);
        eventParams.put("ver", "3");
        addParams(eventParams);
    }

    public YMKBarcodeScanEvent(@NonNull BarcodeScanBuilder builder) {
        super("YMK_BarcodeScan");
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("ver", "3");
        // Copies the builder's entries into this event's own map, so later builder calls don't
        // change this event.
        eventParams.putAll(BarcodeScanBuilder.getParams(builder));
        addParams(eventParams);
    }

    public enum Operation {
        SUCCESS("success"),
        FAILED("failed");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public void addOperation(Map<String, String> eventParams) {
            eventParams.put("operation", name);
        }
    }

    public static final class BarcodeScanBuilder {
        public final Map<String, String> params;

        /**
         * Every builder starts with the operation and barcode keys; the setters below only add to
         * or overwrite entries in this map.
         */
        public BarcodeScanBuilder(Operation operation, String barcode) {
            this.params = new HashMap<>();

            operation.addOperation(params);
            params.put("barcode", barcode);
        }

        public BarcodeScanBuilder setCampaignId(String id) {
            params.put("campaign_id", id);
            return this;
        }

        public BarcodeScanBuilder setCustomerId(String id) {
            params.put("customer_id", id);
            return this;
        }

        /**
         * The key is the prefix plus "_item_guid", so the prefix "sku" gives "sku_item_guid";
         * different prefixes add separate keys, and a repeated prefix overwrites the earlier
         * value.
         */
        public BarcodeScanBuilder setItemGuid(String prefix, String id) {
            params.put(prefix + "_item_guid", id);
            return this;
        }

        public BarcodeScanBuilder setStoreId(String id) {
            params.put("store_id", id);
            return this;
        }

        public void send() {
            new YMKBarcodeScanEvent(this).send();
        }

        /**
         * Returns the builder's own map, not a copy, so changes made through the result show up in
         * the builder.
         */
        public static Map getParams(BarcodeScanBuilder sb) {
            return sb.params;
        }
    }
}
