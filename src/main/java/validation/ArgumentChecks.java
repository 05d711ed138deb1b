package validation;

import androidx.annotation.Nullable;

/** Null checks of arguments that hand back the checked value (see Preconditions2). */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static <T> T notNull(@Nullable T reference) {
        return Preconditions2.checkNotNull(reference);
    }
}
