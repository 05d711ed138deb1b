/*
 * Receives the result of the startup purchase query from refreshAfterInit. On success it sends a
 * launch session event, refreshes the web store for free-tier users and checks account hold; on
 * either outcome it then completes the caller's callback when useCallback is true, or otherwise
 * releases the billing of the IAPUtils instance created for initialization.
 */
package com.torletro.youcammakeup.utility.iap;

import com.android.vending.billing.util.Inventory;
import com.torletro.youcammakeup.clflurry.SessionSubscriberEvent;
import com.pf.common.utility.Log;

import app.iap.AccountHoldUtils;
import app.iap.CompletionCallback;
import app.resources2.InventoryListener;

/**
 * Initialization callback: notifies the completion callback, or releases billing when none is used.
 */
public class IapInitCallback implements InventoryListener {
    public final boolean useCallback;
    public final CompletionCallback callback;
    public final IAPUtils utils;

    public IapInitCallback(boolean useCallback, CompletionCallback callback, IAPUtils that) {
        this.useCallback = useCallback;
        this.callback = callback;
        this.utils = that;
    }

    @Override
    public void onInventory(Inventory inventory) {
        new SessionSubscriberEvent.Builder("launch").send();

        if (IAPInfo.getInstance().isFreeTier()) {
            IAPWebStoreHelper.refreshStore();
        }

        Log.debug("IAPUtils", "iapUtilsInitialize onCompleted");

        AccountHoldUtils.INSTANCE.checkAccountHold();


        if (useCallback) {
            if (null != callback) {
                callback.onComplete();
            }
        } else {
            utils.disposeBilling();
        }
    }

    @Override
    public void onFailure(int error) {
        // Failure skips the launch event, store refresh and account-hold check but ends the same
        // way, so a waiting caller with a callback still gets onComplete.
        if (useCallback) {
            if (null != callback) {
                callback.onComplete();
            }
        } else {
            utils.disposeBilling();
        }

        Log.error("IAPUtils", "iapUtilsInitialize onError errorCode: " + error);
    }
}
