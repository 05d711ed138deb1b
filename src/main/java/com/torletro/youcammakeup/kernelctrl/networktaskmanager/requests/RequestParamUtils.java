package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CollectionUtils;

/**
 * Forms the id lists of the SKU requests into their parameters, as
 * {@link CollectionUtils#join(Iterable)} does.
 */
public final class RequestParamUtils {

    private RequestParamUtils() {
    }

    @NonNull
    public static String joinGuids(@Nullable Iterable<?> guids) {
        return CollectionUtils.join(guids);
    }

    @NonNull
    public static String joinSecretIds(@Nullable Iterable<?> secretIds) {
        return CollectionUtils.join(secretIds);
    }
}
