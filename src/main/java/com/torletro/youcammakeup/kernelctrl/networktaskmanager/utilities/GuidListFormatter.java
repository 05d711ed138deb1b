package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Formats guids into one request parameter, as {@link CollectionUtils#join(Iterable)} does.
 */
public final class GuidListFormatter {

    private GuidListFormatter() {
    }

    @NonNull
    public static String format(@Nullable Iterable<?> guids) {
        return CollectionUtils.join(guids);
    }
}
