/*
 * Static argument checks that return their input or throw, so they fit inside assignments. The
 * requireX methods forward to checkX, and the equality and hash helpers wrap java.util.Objects and
 * Arrays.
 */
package validation;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Objects;

/**
 * The app's argument checks: Guava-like null checks and equality helpers, plus checks for
 * non-empty strings.
 */
public final class Preconditions2 {

    private Preconditions2() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessageTemplate, Object... errorMessageArgs) {
        if (reference == null) {
            // Formatting runs only on the failing path, so passing checks pay nothing for the
            // template.
            throw new NullPointerException(String.format(errorMessageTemplate, errorMessageArgs));
        }
        return reference;
    }

    public static <T> T requireNonNull(T reference) {
        return checkNotNull(reference);
    }

    public static <T> T requireNonNull(T reference, Object errorMessage) {
        return checkNotNull(reference, errorMessage);
    }

    /** Throws IllegalArgumentException for a null or empty string. */
    public static String checkNotEmpty(String value) {
        // TextUtils.isEmpty is true for null and for a zero-length string; a string of spaces
        // passes.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("empty string");
        }
        return value;
    }

    public static String requireNonEmpty(String value) {
        return checkNotEmpty(value);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean arraysEqual(Object[] a, Object[] b) {
        return Arrays.equals(a, b);
    }

    public static int hashCodeOf(Object... objects) {
        // Order-sensitive: hashCodeOf(a, b) and hashCodeOf(b, a) usually differ.
        return Arrays.hashCode(objects);
    }

    /** Rethrows an unchecked throwable as it is; wraps a checked one in a RuntimeException. */
    public static RuntimeException propagate(Throwable throwable) {
        // Never returns normally; the RuntimeException return type lets callers write throw
        // propagate(t) so the compiler treats the path as ending.
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }
}
