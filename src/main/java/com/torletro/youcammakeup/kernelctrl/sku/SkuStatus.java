package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

/**
 * Availability of one SKU as the status check reports it: the SKU key (its guid for the live
 * camera's look history) and whether the SKU may be applied in the current country and channel.
 * A SKU that the check did not report counts as disabled on the caller's side.
 *
 * @param <T> type of the SKU key
 */
public final class SkuStatus<T> {

    private final T value;
    private final boolean enabled;

    public SkuStatus(@NonNull T value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    /** The SKU key this status is about. */
    @NonNull
    public T getValue() {
        return value;
    }

    /** True when the SKU may be applied. */
    public boolean isEnabled() {
        return enabled;
    }
}
