package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

/**
 * Item state; empty or null text becomes "".
 */
public final class IAPStruct$PayloadItemInfo extends Model {
    public String guid;
    public String download;
    public boolean purchase;

    public IAPStruct$PayloadItemInfo(String guid, String download, boolean purchase) {
        this.guid = TextUtils.isEmpty(guid) ? "" : guid;
        this.download = TextUtils.isEmpty(download) ? "" : download;
        this.purchase = purchase;
    }
}
