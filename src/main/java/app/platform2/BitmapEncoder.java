/*
 * Compresses a Bitmap with the given format and quality into memory, and returns those bytes as
 * one line of Base64 because NO_WRAP suppresses line breaks.
 */
package app.platform2;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a {@link Bitmap} to a base64 {@link String}.
 */
public class BitmapEncoder {
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }
}
