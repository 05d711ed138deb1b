/*
 * Null-safe emptiness test: true for a null or zero-length sequence.
 */
package app.convert;

public final class TextUtils2 {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
