/*
 * Forwards each null check to Preconditions2, returning the argument so a check and an assignment
 * fit in one expression.
 */
package validation;

import androidx.annotation.Nullable;

/** Null checks that hand back the checked value (see Preconditions2). */
public final class Checks {
    private Checks() {
    }

    public static <T> T notNull(@Nullable T reference) {
        return Preconditions2.checkNotNull(reference);
    }

    /**
     * The message is only stringified when reference is null.
     */
    public static <T> T notNull(@Nullable T reference, Object errorMessage) {
        return Preconditions2.checkNotNull(reference, errorMessage);
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        return Preconditions2.checkNotNull(reference);
    }
}
