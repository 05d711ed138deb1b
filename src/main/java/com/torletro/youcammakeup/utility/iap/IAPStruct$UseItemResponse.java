package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Use-item response sent for an item.
 */
public final class IAPStruct$UseItemResponse extends Model {
    public String eid;
    public String type;
    public IAPWebStoreHelper.ItemMetaData item;
    public String mode;
    public String category;
    public String guid;
    public IAPWebStoreHelper.SubItemInfo subItem;
}
