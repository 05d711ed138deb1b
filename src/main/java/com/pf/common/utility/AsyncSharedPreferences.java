package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.context.PfCommon;
import com.google.common.util.concurrent.Futures;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import validation.Preconditions2;

/**
 * A decorator for {@link SharedPreferences} that keeps changes in an in-memory map and writes
 * them to the underlying (synchronous) preferences on a background thread. Reads see the
 * in-memory changes immediately.
 * <p>
 * Instances are cached per underlying {@link SharedPreferences} instance, see {@link #CACHE},
 * so that all readers and writers of the same preferences share the same in-memory changes.
 * <p>
 * Change listeners are not supported.
 */
public final class AsyncSharedPreferences implements EditablePreferences {
    /**
     * One instance per underlying {@link SharedPreferences} instance.
     */
    public static final LoadingCache<SharedPreferences, AsyncSharedPreferences> CACHE =
            CacheBuilder.newBuilder().build(new CacheLoader<SharedPreferences, AsyncSharedPreferences>() {
        // Guava calls this on a cache miss, so each preferences object gets exactly one wrapper
        // and one set of pending changes.
        @Override public AsyncSharedPreferences load(@NonNull SharedPreferences preferences) {
            return new AsyncSharedPreferences(preferences);
        }
    });

    /**
     * A single threaded executor for writing updates to the underlying
     * (sync) preferences.
     */
    public static final Executor EXECUTOR = ThreadPool.newSingleThreadExecutor(NamedThreadFactory.named("AsyncSharedPreferences"));

    /**
     * Marker object used internally which marks removed values in the updates maps to
     * allow distinguishing between not-changed and removed value entries.
     */
    public static final Object ABSENT_MARKER = new Object();

    // The underlying preferences implementation.
    public final SharedPreferences delegate;

    /**
     * Set once an editor's {@code clear()} has been committed; from then on only
     * {@link #pendingChanges} are used for reads.
     */
    @GuardedBy("lock") public boolean cleared;
    /**
     * The changes made through editors; removed keys map to {@link #ABSENT_MARKER}.
     */
    @GuardedBy("lock") public final Map<String, Object> pendingChanges = new HashMap<>();

    /**
     * Only one write can be done at the same time but multiple
     * reads can be done concurrently.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * The lock is fair, so a waiting commit is not starved by a steady stream of reads.
     */
    public final Lock readLock = lock.readLock();
    public final Lock writeLock = lock.writeLock();

    /**
     * @param basePreferences The PREFERENCES to wrap, must not be null.
     */
    public AsyncSharedPreferences(@NonNull SharedPreferences basePreferences) {
        // A null argument fails here at construction rather than later on first use.
        delegate = Preconditions2.checkNotNull(basePreferences, "basePreferences can't be null");
    }

    public static Object getAbsentMarker() {
        return ABSENT_MARKER;
    }

    public static Lock writeLockOf(AsyncSharedPreferences preferences) {
        return preferences.writeLock;
    }

    public static Map pendingOf(AsyncSharedPreferences preferences) {
        return preferences.pendingChanges;
    }

    /**
     * Returns the value that was just assigned. Callers must hold the write lock.
     */
    public static boolean setCleared(AsyncSharedPreferences preferences, boolean flag) {
        return preferences.cleared = flag;
    }

    public static SharedPreferences delegateOf(AsyncSharedPreferences preferences) {
        return preferences.delegate;
    }

    public static Executor executor() {
        return EXECUTOR;
    }

    // --- zone: static helpers ------------------------------------------------------------------------------------------------------------------

    public static EditablePreferences getPreferences(Context context, String name, int mode) {
        SharedPreferences prefs = context.getSharedPreferences(name, mode);
        // Context.getSharedPreferences returns the same object for the same name within a process,
        // so every caller reaches the shared wrapper for that file.
        return CACHE.getUnchecked(prefs);
    }

    public static EditablePreferences getAppPreferences(String name, int mode) {
        return getPreferences(PfCommon.getContext(), name, mode);
    }

    // --- zone: methods -------------------------------------------------------------------------------------------------------------------------

    /* --- zone: Preferences ---------------------------------------------------------------------------------------------------------------------*/

    /** {@inheritDoc} */
    @Override public final boolean contains(String key) {
        boolean contains = false;
        readLock.lock();
        try {
            // After a committed clear the delegate no longer counts. Only non-removed pending
            // entries exist.
            if (cleared) {
                if (pendingChanges.containsKey(key)) {
                    if (pendingChanges.get(key) != getAbsentMarker()) {
                        contains = true;
                    }
                }
            }
            else if (!pendingChanges.containsKey(key)) {
                // With no pending entry, the answer comes from the underlying preferences. A
                // pending entry, whether a value or a removal, always overrides it.
                contains = delegate.contains(key);
            }
            else if (pendingChanges.get(key) != getAbsentMarker()) {
                contains = true;
            }
        }
        finally {
            readLock.unlock();
        }

        return contains;
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always.
     */
    @Override public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always.
     */
    @SuppressWarnings("deprecation")
    @Override public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    @Override public final Map<String, ?> getAll() {
        Map<String, Object> all;

        readLock.lock();
        try {
            if (cleared) {
                // A fresh copy is returned, so later commits do not change a map a caller already
                // holds.
                all = new HashMap<>(pendingChanges);
                // Removed keys are left out instead of showing the marker as a value.
                all.values().removeAll(Collections.singleton(getAbsentMarker()));
            }
            else {
                // Values from disk go first and pending changes are laid over them. The marker
                // deletes a key instead of becoming a value.
                all = new HashMap<>(delegate.getAll());
                // Patch up all values with the pending in-memory changes.
                for (Map.Entry<String, Object> update : pendingChanges.entrySet()) {
                    String key = update.getKey();
                    Object value = update.getValue();

                    if (value == getAbsentMarker()) {
                        all.remove(key);
                    }
                    else {
                        all.put(key, value);
                    }
                }
            }
        }
        finally {
            readLock.unlock();
        }

        return all;
    }

    /** {@inheritDoc} */
    @Override public final boolean getBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;

        readLock.lock();
        try {
            // Lookup order is the same for every typed getter. After a clear, keys without a
            // pending entry give the default. A pending removal also gives the default. Otherwise
            // a pending value wins over the delegate.
            if (cleared && !pendingChanges.containsKey(key)) {
                value = defaultValue;
            }
            else if (pendingChanges.containsKey(key)) {
                Object updatedValue = pendingChanges.get(key);
                if (updatedValue == getAbsentMarker()) {
                    value = defaultValue;
                }
                else {
                    // Throws ClassCastException if the key was last written with another type.
                    // Pending values are never null, because null strings and sets become the
                    // marker.
                    value = (boolean)updatedValue;
                }
            }
            else {
                value = delegate.getBoolean(key, defaultValue);
            }
        }
        finally {
            readLock.unlock();
        }

        return value;
    }

    /** {@inheritDoc} */
    @Override public final float getFloat(String key, float defaultValue) {
        float value = defaultValue;

        readLock.lock();
        try {
            if (cleared && !pendingChanges.containsKey(key)) {
                value = defaultValue;
            }
            else if (pendingChanges.containsKey(key)) {
                Object updatedValue = pendingChanges.get(key);
                if (updatedValue == getAbsentMarker()) {
                    value = defaultValue;
                }
                else {
                    value = (float)updatedValue;
                }
            }
            else {
                value = delegate.getFloat(key, defaultValue);
            }
        }
        finally {
            readLock.unlock();
        }

        return value;
    }

    /** {@inheritDoc} */
    @Override public final int getInt(String key, int defaultValue) {
        int value = defaultValue;

        readLock.lock();
        try {
            if (cleared && !pendingChanges.containsKey(key)) {
                value = defaultValue;
            }
            else if (pendingChanges.containsKey(key)) {
                Object updatedValue = pendingChanges.get(key);
                if (updatedValue == getAbsentMarker()) {
                    value = defaultValue;
                }
                else {
                    value = (int) updatedValue;
                }
            }
            else {
                value = delegate.getInt(key, defaultValue);
            }
        }
        finally {
            readLock.unlock();
        }

        return value;
    }

    /** {@inheritDoc} */
    @Override public final long getLong(String key, long defaultValue) {
        long value = defaultValue;

        readLock.lock();
        try {
            if (cleared && !pendingChanges.containsKey(key)) {
                value = defaultValue;
            }
            else if (pendingChanges.containsKey(key)) {
                Object updatedValue = pendingChanges.get(key);
                if (updatedValue == getAbsentMarker()) {
                    value = defaultValue;
                }
                else {
                    value = (long)updatedValue;
                }
            }
            else {
                value = delegate.getLong(key, defaultValue);
            }
        }
        finally {
            readLock.unlock();
        }

        return value;
    }

    /** {@inheritDoc} */
    @Override public final @Nullable String getString(String key, @Nullable String defaultValue) {
        String value = defaultValue;

        readLock.lock();
        try {
            if (cleared && !pendingChanges.containsKey(key)) {
                value = defaultValue;
            }
            else if (pendingChanges.containsKey(key)) {
                Object updatedValue = pendingChanges.get(key);
                if (updatedValue == getAbsentMarker()) {
                    value = defaultValue;
                }
                else {
                    value = (String)updatedValue;
                }
            }
            else {
                value = delegate.getString(key, defaultValue);
            }
        }
        finally {
            readLock.unlock();
        }

        return value;
    }

    /** {@inheritDoc} */
    @Override public final @Nullable Set<String> getStringSet(String key, @Nullable Set<String> defaultValue) {
        Set<String> value = defaultValue;

        readLock.lock();
        try {
            if (cleared && !pendingChanges.containsKey(key)) {
                value = defaultValue;
            }
            else if (pendingChanges.containsKey(key)) {
                Object updatedValue = pendingChanges.get(key);
                if (updatedValue == getAbsentMarker()) {
                    value = defaultValue;
                }
                else {
                    // This is the immutable copy made in putStringSet, so the caller cannot change
                    // the stored set through it.
                    value = (Set<String>)updatedValue;
                }
            }
            else {
                value = delegate.getStringSet(key, defaultValue);
            }
        }
        finally {
            readLock.unlock();
        }

        return value;
    }

    /* --- zone: EditablePreferences -------------------------------------------------------------------------------------------------------------*/

    /**
     * Returns an editor whose committed changes go to the in-memory changes of this
     * instance and are then written to the underlying preferences in the background.
     *
     * @return An in-memory preference editor.
     */
    @Override public final EditablePreferences.Editor edit() {
        // Each call returns a fresh editor. Its changes stay invisible to readers until committed.
        return new EditorImpl();
    }

    /* --- zone: Inner classes -------------------------------------------------------------------------------------------------------------------*/

    /**
     * An {@link EditablePreferences.Editor} implementation that collects changes locally. Committing
     * them moves them into the in-memory changes and schedules writing them to the underlying preferences.
     */
    public final class EditorImpl implements EditablePreferences.Editor {

        /**
         * Guards this editor's updates and clear flag.
         */
        public final Object lock = new Object();

        @GuardedBy("lock") public final Map<String, Object> updates = new HashMap<>();
        @GuardedBy("lock") public boolean cleared;

        public EditorImpl() { }

        /**
         * Moves all locally collected changes into the in-memory changes and schedules
         * writing them to the underlying preferences.
         *
         * @return A future that yields whether the write succeeded.
         */
        public final ListenableFuture<Boolean> commitChanges() {
            Callable<Boolean> callable;
            boolean wasCleared;
            ImmutableMap<String, Object> localUpdates;
            ListenableFutureTask<Boolean> task;

            // Move the changes under the write lock, so readers see all of them or none.
            writeLockOf(AsyncSharedPreferences.this).lock();
            try {
                synchronized (lock) {
                    // The assignment records whether this commit clears. The editor's flag is then
                    // reset, so a later commit from the same editor does not clear again. Pending
                    // changes are emptied before this editor's updates go in, so puts made in the
                    // same editor survive the clear. This holds even for puts made before clear()
                    // was called.
                    if (wasCleared = cleared) {
                        pendingOf(AsyncSharedPreferences.this).clear();
                        setCleared(AsyncSharedPreferences.this, true);
                        cleared = false;
                    }

                    // Snapshot taken so the background write sees exactly what readers see now,
                    // unaffected by later puts. No value is null, so copyOf accepts it.
                    localUpdates = ImmutableMap.copyOf(updates);
                    pendingOf(AsyncSharedPreferences.this).putAll(localUpdates);
                    // Emptied so the editor can be reused without committing the same changes
                    // twice.
                    updates.clear();
                }

                // Queued while the write lock is held. The single-threaded executor runs writes in commit
                // order, so disk ends in the same state as memory. Pending entries are kept after
                // being written, and reads keep serving them from memory.
                callable = new CommitTask(delegateOf(AsyncSharedPreferences.this), wasCleared, localUpdates);
                task = ListenableFutureTask.create( callable );
                // ListenableFutureTask is both the Runnable handed to the executor and the future
                // returned to the caller.
                executor().execute( task );
            }
            finally {
                writeLockOf(AsyncSharedPreferences.this).unlock();
            }

            return task;
        }

        /** {@inheritDoc} */
        @Override public void apply() {
            // Ignore the resulting Future in this method to comply with the
            // behavior of the normal 'apply'-method.
            commitChanges();
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor clear() {
            synchronized (lock) {
                // The clear is applied only at commit time, before this editor's puts, whatever
                // order the calls were made in.
                cleared = true;
            }
            return this;
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor putBoolean(String key, boolean value) {
            synchronized (lock) {
                updates.put(key, value);
            }
            return this;
        }

        /**
         * Commits this editor's changes and waits until they have been written to the
         * underlying preferences.
         * <p>
         * Note: this method will block until the underlying preferences data
         * structure has been written back to persistent storage. <b>This
         * might have a serious impact on performance so prefer to use
         * {@link #apply()} or {@link #commitChanges()} instead!</b>
         *
         * @return Returns true if the write was successful or false if the commit
         *         failed or the write to the backing file was denied.
         */
        @WorkerThread @Override public boolean commit() {
            // Blocks until the write finishes. Called from the writer thread itself, it would wait
            // forever on a task queued behind it.
            return Futures.getUnchecked(commitChanges());
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor putFloat(String key, float value) {
            synchronized (lock) {
                updates.put(key, value);
            }
            return this;
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor putInt(String key, int value) {
            synchronized (lock) {
                updates.put(key, value);
            }

            return this;
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor putLong(String key, long value) {
            synchronized (lock) {
                updates.put(key, value);
            }
            return this;
        }

        /**
         * @param key Preference key.
         * @param value The new value; {@code null} removes the preference.
         * @return This editor.
         */
        @Override public EditablePreferences.Editor putString(String key, @Nullable String value) {
            synchronized (lock) {
                // A null string is stored as the marker, so it removes the key both in memory and
                // on disk.
                Object updateValue = value == null ? getAbsentMarker() : value;
                updates.put(key, updateValue);
            }
            return this;
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
            synchronized (lock) {
                // Copied so later changes to the caller's set do not reach the stored value.
                Object updateValue = values != null ? ImmutableSet.copyOf(values) : getAbsentMarker();
                updates.put(key, updateValue);
            }
            return this;
        }

        /** {@inheritDoc} */
        @Override public EditablePreferences.Editor remove(String key) {
            synchronized (lock) {
                updates.put(key, getAbsentMarker());
            }
            return this;
        }
    }

    /**
     * Internal class that's used to flush all queued in-memory changes to the
     * underlying (sync) {@link SharedPreferences}-instance.
     */
    public static final class CommitTask implements Callable<Boolean> {
        /**
         * The sync {@link SharedPreferences} instance.
         */
        public final SharedPreferences prefs;

        /**
         * The flag that specifies whether or not the preferences should be
         * cleared (deleted) before updating.
         */
        public final boolean clearFirst;

        /**
         * The changes (all at once) to be flushed.
         */
        public final Map<String, Object> changes;

        /**
         * @param preferences The PREFERENCES to apply the list of changes to.
         * @param clearFirst If true, all PREFERENCES will be cleared before
         *                   applying {@code changes}.
         * @param changes The list of changes to apply to {@code preferences}.
         */
        public CommitTask(SharedPreferences preferences, boolean clearFirst, Map<String, Object> changes) {
            this.prefs = preferences;
            this.clearFirst = clearFirst;
            this.changes = changes;
        }

        public static void applyEntry(SharedPreferences.Editor editor, Map.Entry<String, ?> entry) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // The marker is a plain Object, so it is checked before the type tests. Only the types
            // the editor can put are handled, and any other value ends in AssertionError.
            if (value == getAbsentMarker()) {
                editor.remove(key);
            }
            else if (value instanceof String) {
                editor.putString(key, (String)value);
            }
            else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
            else if (value instanceof Integer) {
                editor.putInt(key, (int)value);
            }
            else if (value instanceof Long) {
                editor.putLong(key, (long)value);
            }
            else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            }
            else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            }
            else {
                throw new AssertionError();
            }
        }

        @Override public Boolean call() {
            try {
                return doCommit();
            }
            catch (Throwable error) {
                // Report the failure as false, like SharedPreferences.Editor#commit().
                Log.errorWithThrowable("AsyncSharedPreferences", "CommitCallable#call()", error);
                // Catches Throwable, including AssertionError from applyEntry. The failure is
                // logged and reported as false, which completes the future normally.
                return false;
            }
        }

        /**
         * Writes the changes to the underlying preferences and commits them synchronously.
         */
        public final boolean doCommit() {
            SharedPreferences.Editor editor = prefs.edit();
            // The clear runs before the changes are applied, so values set in the same commit are
            // kept.
            if (clearFirst) {
                editor.clear();
            }

            for (Map.Entry<String, Object> change : changes.entrySet()) {
                applyEntry( editor, change );
            }

            // Commit to ensure all updates really gets to the
            // persistent preferences storage.
            return editor.commit();
        }
    }
}
