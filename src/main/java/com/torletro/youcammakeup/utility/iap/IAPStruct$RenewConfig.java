package com.torletro.youcammakeup.utility.iap;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

/**
 * Renewal plan; the boxed fields may be null, so unbox them only after a null check.
 */
public final class IAPStruct$RenewConfig extends Model {
    @Nullable
    public String planType;
    @Nullable
    public Integer amount;
    @Nullable
    public Integer discount;
    public String frequency;
    @Nullable
    public Integer monthly_amount;
    @Nullable
    public Integer yearly_amount;
}
