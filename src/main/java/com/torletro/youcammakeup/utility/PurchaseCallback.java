package com.torletro.youcammakeup.utility;

/** The outcome of a purchase flow step (PurchaseFlowHelper hands it to its listener). */
public interface PurchaseCallback {
    void onSuccess();

    void onFailure();
}
