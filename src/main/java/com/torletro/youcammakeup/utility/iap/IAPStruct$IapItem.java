package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * One product id; the empty constructor leaves pid null.
 */
public final class IAPStruct$IapItem extends Model {
    public String pid;

    public IAPStruct$IapItem() {
    }

    public IAPStruct$IapItem(String pid) {
        this.pid = pid;
    }
}
