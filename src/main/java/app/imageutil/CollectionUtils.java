/*
 * Holds a null-or-empty check for any Collection, where null counts as empty.
 */
package app.imageutil;

import androidx.annotation.Nullable;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
