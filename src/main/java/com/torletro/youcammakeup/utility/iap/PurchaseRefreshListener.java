/*
 * Continues a restore after InventoryRestoreListener starts the purchase flow, using that
 * listener's callback, utils, activity, purchase list and flow helper. On success it either shows
 * the unsupported location dialog and finishes with the saved iapState, or restores purchases with
 * the saved RestoreState. On failure it refreshes the inventory instead.
 */
package com.torletro.youcammakeup.utility.iap;

import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.PurchaseCallback;
import com.pf.common.utility.Log;

public class PurchaseRefreshListener implements PurchaseCallback {
    public final InventoryRestoreListener outer;
    public final IAPWebStoreHelper.RestoreState restoreState;

    public PurchaseRefreshListener(InventoryRestoreListener inventoryRestoreListener, IAPWebStoreHelper.RestoreState restoreState) {
        this.outer = inventoryRestoreListener;
        this.restoreState = restoreState;
    }

    @Override
    public void onSuccess() {
        Log.e("Purchase");
        if (AbTestManager.isIndia()) {
            AbTestManager.showUnsupportedLocationDialog(outer.activity);
            IAPWebStoreHelper.finishRestoreState(null, null, restoreState.iapState, outer.callback, outer.activity);
        } else {
            IAPWebStoreHelper.restorePurchases(outer.callback, outer.utils, outer.activity, restoreState);
        }
    }

    @Override
    public void onFailure() {
        Log.e("Refresh");
        IAPWebStoreHelper.refreshInventory(outer.callback, outer.purchaseList, outer.utils,
                outer.activity, true, outer.purchaseFlowHelper);
    }
}
