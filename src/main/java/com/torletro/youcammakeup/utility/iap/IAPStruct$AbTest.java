package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Model for the A/B test block; it holds only the price case.
 */
public final class IAPStruct$AbTest extends Model {
    public IAPStruct$IapPrice iap_price;

    public IAPStruct$AbTest(IAPStruct$IapPrice iap_price) {
        this.iap_price = iap_price;
    }
}
