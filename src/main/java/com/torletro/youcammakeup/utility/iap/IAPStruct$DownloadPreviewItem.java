package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Model pairing an event id with one preview item.
 */
public final class IAPStruct$DownloadPreviewItem extends Model {
    public String eid;
    public IAPStruct$PreviewInfoItem item;
}
