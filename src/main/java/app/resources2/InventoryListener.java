/*
 * Callback for inventory queries: the inventory, or a BillingState code on failure.
 */
package app.resources2;

import com.android.vending.billing.util.Inventory;

public interface InventoryListener {
    void onInventory(Inventory inventory);

    void onFailure(int state);
}
