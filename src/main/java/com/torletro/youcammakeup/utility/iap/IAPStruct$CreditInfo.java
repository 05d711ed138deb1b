package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

/**
 * Credit count plus the renewal plans it offers.
 */
public final class IAPStruct$CreditInfo extends Model {
    public int user_credits;
    public List<IAPStruct$RenewConfig> renew_config;
}
