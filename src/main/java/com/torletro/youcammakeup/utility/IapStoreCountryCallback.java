package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.iap.IAPUtils;

import app.resources2.BillingInfo;
import app.resources2.BillingInfoListener;
import io.reactivex.SingleEmitter;

/**
 * Hands the store's billing country to the feedback page (ActionUrlHelper.loadIapConfig): ""
 * when the store gives none or can't be asked, so the page still opens. The billing helper is
 * released either way.
 */
public final class IapStoreCountryCallback implements BillingInfoListener {

    private final SingleEmitter<String> emitter;
    private final IAPUtils iapUtils;

    public IapStoreCountryCallback(SingleEmitter<String> emitter, IAPUtils iapUtils) {
        this.emitter = emitter;
        this.iapUtils = iapUtils;
    }

    @Override
    public void onSuccess(@NonNull BillingInfo billingInfo) {
        final String country = billingInfo.getInfo();
        iapUtils.disposeBilling();
        emitter.onSuccess(country != null ? country : "");
    }

    @Override
    public void onFailure(int state) {
        iapUtils.disposeBilling();
        emitter.onSuccess("");
    }
}
