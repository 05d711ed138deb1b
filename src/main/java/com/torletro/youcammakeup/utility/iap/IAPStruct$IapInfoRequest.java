package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Web event request carrying the store price list.
 */
public final class IAPStruct$IapInfoRequest extends Model {
    public String eid;
    public List<IAPStruct$PayloadIapInfo> payload;
}
