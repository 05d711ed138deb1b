package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Web event whose payload is only a flag.
 */
public final class IAPStruct$WebEventAppRequest extends Model {
    public String eid;
    public boolean payload;
}
