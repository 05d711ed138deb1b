package com.torletro.youcammakeup.unit.sku;

/**
 * Whether SKU activation is on (the vendor list draws luxury vendors in bold while it is). No file
 * stores or sets an activation, so it answers off.
 */
public final class SkuActivationState {

    private SkuActivationState() {
    }

    public static boolean isActivated() {
        return false;
    }
}
