package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Joins ids into one request parameter, as {@link CollectionUtils#join(Iterable)} does.
 */
public final class JoinUtils {

    private JoinUtils() {
    }

    @NonNull
    public static String join(@Nullable Iterable<?> values) {
        return CollectionUtils.join(values);
    }
}
