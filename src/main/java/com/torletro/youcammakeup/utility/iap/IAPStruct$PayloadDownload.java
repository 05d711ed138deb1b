package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

public final class IAPStruct$PayloadDownload extends Model {
    public String guid;
    public String status;

    /**
     * Empty or null values become "", so neither field is ever null.
     */
    public IAPStruct$PayloadDownload(String guid, String status) {
        this.guid = TextUtils.isEmpty(guid) ? "" : guid;
        this.status = TextUtils.isEmpty(status) ? "" : status;
    }
}
