/*
 * Handles the result of a store inventory query made while restoring purchases, and reports the
 * outcome through the restore callback on the given activity. On failure it shows a billing error
 * and finishes with an empty state. On success it builds a fresh RestoreState and either finishes
 * straight away or, in subscription mode with matching pro flags, starts the purchase flow and
 * lets PurchaseRefreshListener continue. PurchaseRefreshListener reads this object's public
 * fields.
 */
package com.torletro.youcammakeup.utility.iap;

import android.app.Activity;

import com.android.vending.billing.util.Inventory;
import com.torletro.youcammakeup.clflurry.SessionSubscriberEvent;
import com.torletro.youcammakeup.utility.PurchaseFlowHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;

import app.resources2.InventoryListener;

public class InventoryRestoreListener implements InventoryListener {
    public final boolean pro;
    public final boolean subscriptionMode;
    public final PurchaseFlowHelper purchaseFlowHelper;
    public final ArrayList purchaseList;
    public final IAPWebStoreHelper.RestoreResultCallback callback;
    public final IAPUtils utils;
    public final Activity activity;

    public InventoryRestoreListener(boolean pro, boolean subscriptionMode, PurchaseFlowHelper purchaseFlowHelper, ArrayList purchaseList, IAPWebStoreHelper.RestoreResultCallback callback, IAPUtils utils, Activity activity) {
        this.pro = pro;
        this.subscriptionMode = subscriptionMode;
        this.purchaseFlowHelper = purchaseFlowHelper;
        this.purchaseList = purchaseList;
        this.callback = callback;
        this.utils = utils;
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode) {
        Log.debug("IAPWebStoreHelper", "Query status fail");
        IAPUtils.showBillingError(errorCode);
        // Subscription mode reports a payload state with both flags false and no items, while the
        // other mode takes the iapState and pid list from a newly built RestoreState.
        if (subscriptionMode) {
            IAPWebStoreHelper.finishRestoreState(null, null, new IAPStruct.PayloadIapState(false, false, Collections.emptyList()), this.callback, this.activity);
        } else {
            IAPWebStoreHelper.RestoreState restoreState = new IAPWebStoreHelper.RestoreState();
            IAPWebStoreHelper.finishRestorePids(restoreState.iapState, restoreState.pidList.pids, this.callback, this.activity);
        }
    }

    @Override
    public void onInventory(Inventory inventory) {
        IAPWebStoreHelper.RestoreState restoreState = new IAPWebStoreHelper.RestoreState();
        // The checks run in order: a set restore flag always counts as success and also sends a
        // "restore" session event, and a pro mismatch comes next.
        if (restoreState.restore) {
            finishRestore(restoreState, true);
            new SessionSubscriberEvent.Builder("restore").send();
        } else if (pro != restoreState.pro) {
            // Success only when this listener's pro is false; for example, pro true with
            // restoreState.pro false gives correct false and billing error 6.
            finishRestore(restoreState, !pro);
        } else if (subscriptionMode) {
            // Reached only when the pro flags agree in subscription mode, so the restore finishes
            // later, from the purchase callback.
            purchaseFlowHelper.startPurchase(purchaseList, new PurchaseRefreshListener(this, restoreState));
        } else {
            finishRestore(restoreState, restoreState.pro);
        }
    }

    /**
     * When correct is true it shows a success toast, the video watermark wording if that mode is
     * on, and then runs onRestoreDone; otherwise it shows billing error 6. In both cases the
     * completion is routed by subscriptionMode.
     */
    public final void finishRestore(IAPWebStoreHelper.RestoreState restoreState, boolean correct) {
        if (correct) {
            IAPUtils.showToastThenRun(
                    IAPWebStoreHelper::onRestoreDone,
                    IAPWebStoreHelper.isVideoWatermarkMode() ? R.string.video_watermark_restored_successfully : R.string.restored_successfully
            );
        } else {
            IAPUtils.showBillingError(6);
        }

        if (subscriptionMode) {
            IAPWebStoreHelper.finishRestoreState(null, restoreState.pidList, restoreState.iapState, callback, activity);
        } else {
            IAPWebStoreHelper.finishRestorePids(restoreState.iapState, restoreState.pidList.pids, callback, activity);
        }
    }
}
