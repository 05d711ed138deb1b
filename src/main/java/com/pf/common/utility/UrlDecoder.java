/*
 * Wraps URLDecoder and URLEncoder with a fixed charset so callers handle no checked exception; '+'
 * decodes to a space and a space encodes to '+'.
 */
package com.pf.common.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL query encoding in UTF-8.
 */
public final class UrlDecoder {

    private static final String UTF_8 = "UTF-8";

    private UrlDecoder() {
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached.
            throw new AssertionError(e);
        }
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
