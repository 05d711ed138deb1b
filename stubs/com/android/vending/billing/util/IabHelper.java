// Stand-in for the in-app billing helper's IabHelper: Play billing is not served here, so the store is never reached: setup and every request answer "billing unavailable" (response 3), and nothing is ever bought.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources2.BillingInfo;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface QueryPurchaseHistoryListener {
        void onQueryPurchaseHistoryFinished(IabResult result, List<String> list);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, ArrayList<Purchase> purchases);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface GetBillingInfoListener {
        void onGetBillingInfoFinished(BillingInfo billingInfo);
    }

    /**
     * Both arguments are ignored; the sample helper keeps the key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable());
    }

    /**
     * The listener runs before this returns, with a null inventory; the sample helper queries on a
     * background thread and posts the result back.
     */
    public void queryInventoryAsync(ArrayList<String> skus, boolean includeDetails, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(unavailable(), null);
    }

    public void queryPurchaseHistoryAsync(String itemType, QueryPurchaseHistoryListener listener) {
        listener.onQueryPurchaseHistoryFinished(unavailable(), Collections.<String>emptyList());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    public void launchUpgradeFlow(Activity activity, String oldSku, String newSku, String itemType, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, unavailable());
    }

    public void getBillingInfoAsync(GetBillingInfoListener listener) {
        listener.onGetBillingInfoFinished(new BillingInfo.Builder().build());
    }

    public void removePurchaseListener() {
    }

    /**
     * The sample helper unbinds the billing service here; this stub binds nothing, so there is
     * nothing to release.
     */
    public void dispose() {
    }
}
