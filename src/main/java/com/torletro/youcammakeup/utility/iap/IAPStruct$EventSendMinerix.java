package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Status-only model for an analytics event.
 */
public final class IAPStruct$EventSendMinerix extends Model {
    public String status;

    public IAPStruct$EventSendMinerix(String status) {
        this.status = status;
    }
}
