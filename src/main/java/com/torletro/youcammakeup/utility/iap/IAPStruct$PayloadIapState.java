package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Subscription state sent to the web store.
 */
public final class IAPStruct$PayloadIapState extends Model {
    public boolean subscribed;
    public boolean pro;

    public String planType;

    public List<IAPStruct$IapStateItem> items;

    public IAPStruct$PayloadIapState(boolean subscribed, boolean pro, List<IAPStruct$IapStateItem> items) {
        this.subscribed = subscribed;
        this.pro = pro;
        // planType is "pro" only when subscribed, and null otherwise.
        this.planType = subscribed ? "pro" : null;
        this.items = items;
    }
}
