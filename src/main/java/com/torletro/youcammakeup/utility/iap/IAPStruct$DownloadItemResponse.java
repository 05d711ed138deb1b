package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Response model for a download item event.
 */
public final class IAPStruct$DownloadItemResponse extends Model {
    public String eid;
    public String type;
    public String category;
    public String item;
    public String itemGUID;
    public String itemType;
}
