/*
 * Converts strings to and from XOR-with-password plus Base64. encrypt XORs the text's
 * default-charset bytes with the password's bytes and Base64-encodes them without wraps, and
 * decrypt reverses these steps. Both methods log and return "" on any exception.
 */
package com.pf.common.utility;

import android.util.Base64;

import androidx.annotation.NonNull;

public class XorUtils {

    public static byte[] xor(byte[] text, byte[] key) {
        byte[] result = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            // The key repeats: with a 3-byte key, byte 4 uses key[1]. An empty key with non-empty
            // text throws on the modulo.
            result[i] = (byte) (text[i] ^ key[i % key.length]);
        }
        return result;
    }

    public static String decrypt(@NonNull String text, @NonNull String password) {
        try {
            return new String(xor(base64Decode(text), password.getBytes()));
        } catch (Exception e) {
            Log.wtfWithThrowable("XorUtils", "decodeNoThrow exception", e);
            return "";
        }
    }

    public static String encrypt(@NonNull String text, @NonNull String password) {
        try {
            return base64Encode(xor(text.getBytes(), password.getBytes()));
        } catch (Exception e) {
            Log.wtfWithThrowable("XorUtils", "encodeNoThrow exception", e);
            return "";
        }
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
