/*
 * Loads a value on demand and keeps it only through a reference, weak by default, so the garbage
 * collector may drop it and the next get loads it again.
 */
package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.ExceptionUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * @param <T> the type of the object to wrap
 */
public abstract class WeakLazyValue<T> {
    public Reference<T> ref;

    @NonNull
    public Reference<T> createReference(T wrapped) {
        return new WeakReference<T>(wrapped);
    }

    /**
     * @return null if object could not be loaded
     */
    @Nullable
    public final T get()
    {
        // Reads the field once so the null check and the get act on the same reference.
        Reference<T> ref = this.ref;
        if (ref != null) {
            T reference = ref.get();
            if (reference != null)
                return reference;
        }

        // A null from load is returned but not cached, so each get retries; any throwable from
        // load is passed through ExceptionUtils.wrap and thrown.
        try {
            T wrapped = load();
            if (wrapped != null)
                this.ref = createReference(wrapped);
            return wrapped;
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public abstract T load();
}
