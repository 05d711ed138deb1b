package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;

import app.resources2.BillingInfo;
import app.resources2.BillingInfoListener;

import com.torletro.youcammakeup.utility.iap.IAPUtils;

import lw.w_2;

/**
 * Resolves the emitter with the billing info string, or "" on failure or null info, and releases
 * the IAP helper either way.
 */
public class ActionUrlHelper$e implements BillingInfoListener {
    public final IAPUtils iapUtils;
    public final w_2 emitter;

    public ActionUrlHelper$e(w_2 emitter, IAPUtils utils) {
        this.emitter = emitter;
        iapUtils = utils;
    }

    @Override
    public void onFailure(int errorCode) {
        // A failure still resolves the emitter, with "", so subscribers always get a value.
        emitter.onSuccess("");
        iapUtils.release();
    }

    @Override
    public void onSuccess(@NonNull BillingInfo billingInfo) {
        emitter.onSuccess((billingInfo.getInfo() != null) ? billingInfo.getInfo() : "");
        iapUtils.release();
    }
}
