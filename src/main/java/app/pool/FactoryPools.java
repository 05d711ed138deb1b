package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    /**
     * Wraps the given pool so that missing objects are created by the factory
     * and released objects are reset by a no-op {@link Resetter}.
     * @param pool Object pool
     * @param factory Factory for creation
     * @return the wrapped pool which tracks the recycled state of {@link Poolable} objects.
     */
    @NonNull
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> build(
            @NonNull androidx.core.util.Pools.Pool<T> pool,
            @NonNull Factory<T> factory
    ) {
        // The Resetter does nothing, so released objects keep their contents; only the recycled
        // flag of the Poolable is changed.
        return build(pool, factory, FactoryPools.<T>emptyResetter());
    }

    @NonNull
    public static <T> androidx.core.util.Pools.Pool<T> build(
            @NonNull androidx.core.util.Pools.Pool<T> pool,
            @NonNull Factory<T> factory,
            @NonNull FactoryPools.Resetter<T> resetter
    ) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @NonNull
    public static <T> Resetter<T> emptyResetter() {
        // The cast is unchecked but holds for any T, because the shared resetter never reads its
        // argument.
        @SuppressWarnings("unchecked")
        Resetter<T> result = (Resetter<T>) EMPTY_RESETTER;
        return result;
    }

    @NonNull
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> threadSafe(
            int maxPoolSize,
            @NonNull Factory<T> factory
    ) {
        // The pool keeps at most maxPoolSize released objects; once it is full, the FactoryPool
        // simply returns what androidx.core.util.Pools.SynchronizedPool reports for each release.
        androidx.core.util.Pools.Pool<T> pool = new androidx.core.util.Pools.SynchronizedPool<>(maxPoolSize);
        return build(pool, factory);
    }

    @NonNull
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList() {
        // The default list pool keeps up to 20 released lists.
        return threadSafeList(20);
    }

    @NonNull
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList(int maxPoolSize) {
        return new FactoryPool<>(
                new androidx.core.util.Pools.SynchronizedPool<List<T>>(maxPoolSize),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new FactoryPools.Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // The list is cleared before it goes back into the pool, so the next
                        // acquire() always hands out an empty list.
                        object.clear();
                    }
                }
        );
    }

    /**
     * Wraps another pool so that acquire() never returns null: when the pool is empty, a new object
     * comes from the factory.
     */
    public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final Resetter<T> resetter;
        public final Factory<T> factory;
        public final androidx.core.util.Pools.Pool<T> pool;

        public FactoryPool(
                @NonNull androidx.core.util.Pools.Pool<T> pool,
                @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter
        ) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null result means the wrapped pool had nothing stored, not that an error occurred.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The flag is cleared on every acquire, whether the object is new or reused, so its
            // StateVerifier starts out not recycled.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The object is marked recycled before it is reset and stored, so a caller still
            // holding it fails in throwIfRecycled.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            resetter.reset(instance);
            // The result comes from the wrapped pool; false usually means the pool was full and
            // the object was not kept.
            return pool.release(instance);
        }
    }

    /**
     * Provide a custom factory products a class object.
     * @param <T> the object type is producing.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Provide how a class can implement its own reset for object re-using in object pool
     * @param <T> the data type need to be reset.
     */
    public interface Resetter<T> {
        void reset(@NonNull T resettable);
    }

    /**
     * Objects kept in a factory pool implement this to have their recycled state tracked.
     */
    public interface Poolable {
        /**
         * Return the {@link StateVerifier} of the poolable object. The status of the StateVerifier
         * should be non-recycled after it is been acquired from Pool, and set to recycled before
         * putting it back to the pool.
         * @return the poolable object's {@link StateVerifier}
         */
        @NonNull
        StateVerifier getVerifier();
    }
}
