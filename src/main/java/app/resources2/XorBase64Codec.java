package app.resources2;

import android.util.Log;

import com.android.vending.billing.util.Base64;

public class XorBase64Codec {
    // Decode base64 string; returns an empty array on failure
    public static byte[] decodeBase64(String base64) {
        byte[] result = new byte[0];
        try {
            result = Base64.decode(base64);
        }
        catch (Exception e) {
            Log.e("base64Decode", "e = " + e);
        }
        return result;
    }

    // Encode bytes to base64 string
    public static String encodeBase64(byte[] data) {
        // Normalize string by removing all whitespace using a regex
        return Base64.encode(data).replaceAll("\\s", "");
    }

    // Base64-decode, XOR with the key and return result as string
    public static String decryptToString(String base64_encrypted, String key) {
        byte[] encrypted = decodeBase64(base64_encrypted);
        byte[] keyBytes = key.getBytes();

        byte[] result = xorBytes(encrypted, keyBytes);
        return new String(result);
    }

    // Perform XOR and return result as base64-encoded string
    public static String encryptToBase64(String data, String key) {
        byte[] dataBytes = data.getBytes();
        byte[] keyBytes = key.getBytes();

        byte[] result = xorBytes(dataBytes, keyBytes);
        return encodeBase64(result);
    }

    // XOR two byte arrays, repeating the second one as needed
    public static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; ++i) {
            result[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return result;
    }
}
