package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Purchase message; any of its three parts may be null.
 */
public final class IAPStruct$PayloadIapPurchase extends Model {
    public IAPStruct$PayloadIapState iapState;
    public IAPStruct$PidList restore;
    public IAPStruct$IapPurchase purchase;

    /**
     * Empty constructor that leaves all parts null.
     */
    public IAPStruct$PayloadIapPurchase() {
    }

    public IAPStruct$PayloadIapPurchase(IAPStruct$IapPurchase purchase, IAPStruct$PidList restore, IAPStruct$PayloadIapState iapState) {
        this.iapState = iapState;
        this.restore = restore;
        this.purchase = purchase;
    }
}
