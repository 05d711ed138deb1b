package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Web event request carrying deeplink preview data.
 */
public final class IAPStruct$PayloadPreviewInfoRequest extends Model {
    public String eid;
    public IAPStruct$PayloadDeeplinkPreviewInfo payload;
}
