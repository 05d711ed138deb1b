package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Per-package purchase ids and its highlight flag.
 */
public final class IAPStruct$IapStateItem extends Model {
    public List<IAPStruct$PurchaseId> purchaseIds;
    /**
     * Renamed because package is a reserved word in Java.
     */
    @Model.ReservedWord(replaceName = "package")
    public String packageName;
    public boolean highlight;
}
