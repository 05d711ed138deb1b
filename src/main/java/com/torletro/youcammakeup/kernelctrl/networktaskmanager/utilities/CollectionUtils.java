package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Forms a list of ids (guids, tids, types ...) into the one request parameter that carries them:
 * the ids in order, separated by commas. No ids give an empty value.
 */
public final class CollectionUtils {

    private static final String SEPARATOR = ",";

    private CollectionUtils() {
    }

    @NonNull
    public static String join(@Nullable Iterable<?> values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (builder.length() > 0) {
                    builder.append(SEPARATOR);
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }

    @NonNull
    public static String toParameter(@Nullable Iterable<?> values) {
        return join(values);
    }
}
