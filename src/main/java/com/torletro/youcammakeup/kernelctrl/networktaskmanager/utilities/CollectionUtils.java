package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.text.TextUtils;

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
        return values == null ? "" : TextUtils.join(SEPARATOR, values);
    }

}
