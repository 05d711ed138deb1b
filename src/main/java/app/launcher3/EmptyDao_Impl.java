package app.launcher3;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of {@link EmptyDao}, which has no queries and needs no type converters.
 */
public final class EmptyDao_Impl implements EmptyDao {

    @NonNull
    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }
}
