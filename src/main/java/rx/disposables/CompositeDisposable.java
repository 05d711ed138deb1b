package rx.disposables;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * disposed is volatile so the unlocked fast-path checks see a dispose made on another thread.
     * Every path rechecks it under the lock.
     */
    public volatile boolean disposed;
    /**
     * The set is created lazily on the first add. A null set counts as empty.
     */
    public OpenHashSet<Disposable> resources;

    /**
     * Atomically removes the given Disposable from the container and disposes it.
     * <p>
     * If the Disposable is not in the container, nothing will happen.
     *
     * @param disposable the disposable to dispose and remove, not null
     * @return true if the operation was successful
     */
    @Override
    public boolean remove(@NonNull Disposable disposable) {
        // Only a disposable that delete reports as held gets disposed. Others are left untouched.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> dispose;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            dispose = resources;
            resources = null;
        }

        // Children are disposed outside the lock, after the set has been detached, so a child's
        // dispose runs without holding this monitor.
        dispose(dispose);
    }
    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Removes the given disposable from this container without disposing it.
     * @param disposable the disposable to remove, not null
     * @return true if it was removed
     */
    @Override
    public boolean delete(@NonNull Disposable disposable) {
        // A null argument is rejected before the disposed state is checked.
        ObjectHelper.requireNonNull(disposable, "disposables is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            if (set != null && set.remove(disposable)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a disposable if the container has not been disposed.
     * <p>
     * If the container has been disposed, the specified disposable will get
     * disposed as well.
     *
     * @param disposable the disposable to add to the container, not null
     * @return true if the disposable was added successfully
     */
    @Override
    public boolean add(@NonNull Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Once the container is disposed, the argument is disposed immediately and false is
        // returned.
        disposable.dispose();
        return false;
    }

    /**
     * Dispose and remove all disposables contained by this container.
     */
    public void clear() {
        // Unlike dispose, clear leaves disposed false, so later adds are still accepted.
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> dispose;
        synchronized (this) {
            if (disposed) {
                return;
            }

            dispose = resources;
            resources = null;
        }

        dispose(dispose);
    }

    public void dispose(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        Object[] array = set.keys();

        for (Object o : array) {
            // instanceof skips any null slots in the keys array.
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    // Failures are collected so the remaining children are still disposed before
                    // anything is thrown.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        // A single failure is rethrown on its own. Several failures are wrapped together in a
        // CompositeException.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    /**
     * Returns the number of currently held Disposables.
     * @return the number of contained disposables
     */
    public int size() {
        // After dispose the set is gone, so the size is always 0.
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            OpenHashSet<Disposable> set = resources;
            return set != null ? set.size() : 0;
        }
    }
}
