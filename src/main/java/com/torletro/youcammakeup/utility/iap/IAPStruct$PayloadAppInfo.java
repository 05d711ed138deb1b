package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Model pairing the start-up settings with the app details.
 */
public final class IAPStruct$PayloadAppInfo extends Model {
    public IAPStruct$InitObject initObj;
    public IAPStruct$AppInfo appInfo;
}
