package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

/**
 * The subscription purchase the store last reported (kept in {@link IAPPrefHelper}'s
 * preferences), and the time the subscription ids were last fetched.
 */
public final class IapPrefHelper {

    private static final String SUBSCRIPTION_PURCHASE = "SUBSCRIPTION_PURCHASE";

    private IapPrefHelper() {
    }

    /** A subscription purchase: the product, the store's purchase token and the order. */
    public static class SubscriptionPurchase extends Model {
        public String subscriptionId;
        public String token;
        public String orderId;
    }

    /** Keeps the purchase; null forgets it. */
    public static void savePurchaseInfo(@Nullable SubscriptionPurchase purchase) {
        if (purchase == null) {
            IAPPrefHelper.getPrefs().edit().remove(SUBSCRIPTION_PURCHASE).apply();
        } else {
            IAPPrefHelper.getPrefs().edit().putString(SUBSCRIPTION_PURCHASE, Model.toJsonString(purchase)).apply();
        }
    }

    /** The purchase kept, or null. */
    @Nullable
    public static SubscriptionPurchase getSubscriptionPurchase() {
        String json = IAPPrefHelper.getPrefs().getString(SUBSCRIPTION_PURCHASE, null);
        return TextUtils.isEmpty(json) ? null : Model.parseModel(SubscriptionPurchase.class, json);
    }

    /** The order id of the purchase kept, or null. */
    @Nullable
    public static String getSubscribeOrderId() {
        SubscriptionPurchase purchase = getSubscriptionPurchase();
        return purchase != null && !TextUtils.isEmpty(purchase.orderId) ? purchase.orderId : null;
    }

    public static void setSubscriptionIdUpdateTime(long timeMillis) {
        IAPPrefHelper.setLastRequestGetSubscriptionId(timeMillis);
    }

    /** True when the subscription ids were fetched a day or more ago, or never. */
    public static boolean isSubscriptionIdExpired() {
        return IAPPrefHelper.shouldRequestSubscriptionData();
    }
}
