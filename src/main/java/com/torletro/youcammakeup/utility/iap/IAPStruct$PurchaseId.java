package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * One purchase id with its trial and expiry info.
 */
public final class IAPStruct$PurchaseId extends Model {
    public String id;
    public String planType;
    public boolean canTrial;
    public String freeTrialday;
    public boolean main;
    public String expiredHours;// The unit is the hour
}
