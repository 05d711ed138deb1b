package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Holds the price case id for the A/B test.
 */
public final class IAPStruct$IapPrice extends Model {
    public String case_id;

    public IAPStruct$IapPrice(String case_id) {
        this.case_id = case_id;
    }
}
