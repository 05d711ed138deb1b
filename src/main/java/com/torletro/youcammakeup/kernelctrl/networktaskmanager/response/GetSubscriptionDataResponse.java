package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The user's subscription as the server reports it: the store receipts of the subscription, the
 * latest first. Receipt fields follow the store's subscription purchase record.
 */
public class GetSubscriptionDataResponse extends Model {

    /** A receipt's payment state while it runs a free trial. */
    public static final int PAYMENT_STATE_FREE_TRIAL = 2;
    /** The purchase type of a receipt bought through the normal billing flow (the store sends none). */
    public static final int PURCHASE_TYPE_NONE = -1;

    public String status;
    public SubscriptionPayload payload;

    public static class SubscriptionPayload extends Model {
        public ArrayList<SubscriptionReceipts> receipts;
    }

    public static class SubscriptionReceipts extends Model {
        public String orderId;
        public long expiryTimeMillis;
        public boolean autoRenewing;
        /** 0 for a test purchase, 1 for a promo code; {@link #PURCHASE_TYPE_NONE} otherwise. */
        public int purchaseType = PURCHASE_TYPE_NONE;
        public int paymentState;
    }

    @Nullable
    private SubscriptionReceipts getFirstReceipt() {
        if (payload == null || payload.receipts == null || payload.receipts.isEmpty()) {
            return null;
        }
        return payload.receipts.get(0);
    }

    /** True while the latest receipt runs a free trial. */
    public boolean isTrial() {
        SubscriptionReceipts receipt = getFirstReceipt();
        return receipt != null && receipt.paymentState == PAYMENT_STATE_FREE_TRIAL;
    }

    public boolean isFreeTrial() {
        return isTrial();
    }

    /** The order id of the latest receipt; empty without one. */
    public String getOrderId() {
        SubscriptionReceipts receipt = getFirstReceipt();
        return receipt != null && receipt.orderId != null ? receipt.orderId : "";
    }
}
