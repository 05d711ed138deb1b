package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Model for one purchase result; both fields may be null.
 */
public final class IAPStruct$IapPurchase extends Model {
    public String pid;
    public String status;

    public IAPStruct$IapPurchase() {
    }

    public IAPStruct$IapPurchase(String pid, String status) {
        this.pid = pid;
        this.status = status;
    }
}
