package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Web event request carrying a list of item info payloads.
 */
public final class IAPStruct$BCEventItemInfoRequest extends Model {
    public String eid;
    public List<IAPStruct$PayloadItemInfo> payload;
}
