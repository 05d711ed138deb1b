package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

/**
 * Purchase result; empty or null text becomes "" so no field is null.
 */
public final class IAPStruct$PayloadPurchase extends Model {
    public String tid;
    public String pid;
    public String status;

    public IAPStruct$PayloadPurchase(String tid, String pid, String status) {
        this.tid = TextUtils.isEmpty(tid) ? "" : tid;
        this.pid = TextUtils.isEmpty(pid) ? "" : pid;
        this.status = TextUtils.isEmpty(status) ? "" : status;
    }
}
