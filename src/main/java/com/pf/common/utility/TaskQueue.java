package com.pf.common.utility;

import androidx.annotation.NonNull;

import validation.Preconditions2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Id-tagged task queue; not synchronized, so callers must use one thread.
 */
public final class TaskQueue {
    public static class Entry {
        public final Runnable mRunnable;
        public final int mId;

        public Entry(Runnable runnable, int id) {
            mRunnable = runnable;
            mId = id;
        }

        @Override
        public String toString() {
            return "Entry [mId=" + mId + ", mRunnable=" + mRunnable + "]";
        }
    }

    public interface EntryMatcher {
        boolean matches(Entry e);
    }

    public final Deque<Entry> mEntries = new ArrayDeque<>();
    public int mNextId = 0;

    /**
     * Appends the task to the end of the queue.
     * @param task the task to be appended
     * @return the id associated with the task, can be passed to {@link #removeById(int)}
     */
    public int enqueue(@NonNull Runnable task) {
        // Ids increase monotonically and are never reused, unless the int wraps around.
        int id = mNextId++;
        mEntries.addLast(new Entry(Preconditions2.checkNotNull(task), id));
        return id;
    }

    public boolean isEmpty() {
        return mEntries.isEmpty();
    }

    /**
     * Dispatches the last task from the queue. Does not check if the task queue is empty.
     * If the task queue is currently empty, a {@link java.util.NoSuchElementException} will be thrown.
     */
    public void runLast() {
        mEntries.removeLast().mRunnable.run();
    }

    /**
     * Removes the last task of the queue with the given id from the queue, if it exists.
     * @param id the task id
     * @return true if the task is removed
     */
    public boolean removeById(final int id) {
        return removeMatching(new EntryMatcher() {
            @Override
            public boolean matches(Entry e) {
                return e.mId == id;
            }
        });
    }

    /**
     * Searches from the newest entry and removes only the first match.
     */
    public final boolean removeMatching(EntryMatcher matcher) {
        for (final Iterator<Entry> iterator = mEntries.descendingIterator(); iterator.hasNext();) {
            if (matcher.matches(iterator.next())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }
}
