// Stand-in for the in-app billing sample's Base64 codec: not served by a registry. Hands on to java.util.Base64.
package com.android.vending.billing.util;

import java.nio.charset.StandardCharsets;

public final class Base64 {
    private Base64() {
    }

    /** Standard Base64 of the bytes, in lines of 76 characters as the sample wrote them. */
    public static String encode(byte[] source) {
        return new String(java.util.Base64.getMimeEncoder().encode(source), StandardCharsets.US_ASCII);
    }

    /** Decodes standard Base64; line breaks and other whitespace are skipped. */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
