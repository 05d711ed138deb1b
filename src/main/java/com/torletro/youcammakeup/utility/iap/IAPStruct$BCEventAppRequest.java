package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Web event request whose payload may be any Model subtype.
 */
public final class IAPStruct$BCEventAppRequest extends Model {
    public String eid;
    public Model payload;
}
