package com.torletro.youcammakeup.utility.iap;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import analytics.EventHelper2;

import com.renvivel.yce.model.ApiFailure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Times one billing call (a purchase or an inventory query) from its start to its end and reports
 * the outcome to the app's analytics, so failing store calls show up.
 */
public class IapMonitor {

    private static final String EVENT_PURCHASE = "IAP_Purchase_Monitor";
    private static final String EVENT_QUERY = "IAP_Query_Monitor";

    /** What is bought or asked for. */
    public enum Category {
        IAP_SUBS("subscription"),
        IAP_CREDIT("credit"),
        IAP_CONTENT_PACK("content_pack");

        private final String name;

        Category(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Nullable
    private Category category;
    private long startMillis;

    /** A purchase of the product starts. */
    public void start(String productId, Category category) {
        this.category = category;
        this.startMillis = SystemClock.elapsedRealtime();
    }

    /** The purchase ended; errorCode is the store's code when it failed. */
    public void endPurchase(String productId, boolean success, @Nullable Integer errorCode) {
        Map<String, String> params = baseParams();
        params.put("product_id", productId);
        params.put("result", success ? "success" : "fail");
        if (errorCode != null) {
            params.put("error_code", String.valueOf(errorCode));
        }
        EventHelper2.logEvent(EVENT_PURCHASE, params);
    }

    /** Binding a subscription order to the account starts (the order id stands for the product). */
    public void recordSubscriptionStart(String orderId) {
        start(orderId, Category.IAP_SUBS);
    }

    /** Binding a credit order (or a redeem code) to the account starts. */
    public void recordOrderStart(String orderId) {
        start(orderId, Category.IAP_CREDIT);
    }

    /** The binding ended; a failure's code is reported when it is a number. */
    public void recordSubscriptionResult(String orderId, boolean success, @Nullable ApiFailure failure) {
        endPurchase(orderId, success, codeOf(failure));
    }

    public void recordOrderResult(String orderId, boolean success, @Nullable ApiFailure failure) {
        endPurchase(orderId, success, codeOf(failure));
    }

    @Nullable
    private static Integer codeOf(@Nullable ApiFailure failure) {
        try {
            return failure == null || failure.getErrorCode() == null ? null : Integer.valueOf(failure.getErrorCode());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A query of the products starts. */
    public void startQuery(List<String> skus, Category category) {
        start(String.valueOf(skus), category);
    }

    /** The query ended with the products the store knows, or an error code. */
    public void endQuery(List<String> foundSkus, @Nullable Integer errorCode) {
        Map<String, String> params = baseParams();
        params.put("found_count", String.valueOf(foundSkus.size()));
        params.put("result", errorCode == null ? "success" : "fail");
        if (errorCode != null) {
            params.put("error_code", String.valueOf(errorCode));
        }
        EventHelper2.logEvent(EVENT_QUERY, params);
    }

    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("category", category != null ? category.getName() : "");
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startMillis));
        return params;
    }
}
