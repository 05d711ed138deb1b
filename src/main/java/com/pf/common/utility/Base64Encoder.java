/*
 * Encodes a string's UTF-8 bytes as URL-safe Base64 without line breaks or padding; null or empty
 * input gives an empty string.
 */
package com.pf.common.utility;

import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Charsets;

/**
 * A util class for improving code readability
 */
public final class Base64Encoder {
    public static String encode(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        return Base64.encodeToString(source.getBytes(Charsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
