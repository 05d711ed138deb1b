package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Free-try response; it can be turned into a use-item response.
 */
public final class IAPStruct$FreeTryResponse extends Model {
    public String eid;
    public String type;
    public IAPWebStoreHelper.ItemMetaData item;
    public String mode;
    public String itemGUID;
    public List<IAPWebStoreHelper.ItemMetaData> itemList;
    public String sourceType;

    /**
     * Needs item to be non-null, since its guid is read. category is left unset and subItem
     * carries only itemGUID.
     */
    public IAPStruct$UseItemResponse toUseItemResponse() {
        IAPStruct$UseItemResponse useItem = new IAPStruct$UseItemResponse();
        useItem.eid = eid;
        useItem.type = type;
        useItem.guid = item.guid;
        useItem.item = item;
        useItem.mode = mode;
        useItem.subItem = new IAPWebStoreHelper.SubItemInfo();
        useItem.subItem.itemGUID = itemGUID;
        return useItem;
    }
}
