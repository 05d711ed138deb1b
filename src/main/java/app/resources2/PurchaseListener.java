/*
 * Callback for purchases and upgrades: the matching purchase, or a BillingState code.
 */
package app.resources2;

import com.android.vending.billing.util.Purchase;

public interface PurchaseListener {
    void onPurchase(Purchase purchase);

    void onFailure(int state);
}
