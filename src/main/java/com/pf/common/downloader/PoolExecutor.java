package com.pf.common.downloader;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool that runs queued download tasks by their sort key (foreground first, then oldest
 * first) and remembers them by key, so the tasks of one download can be found again.
 */
public final class PoolExecutor extends java.util.concurrent.ThreadPoolExecutor {

    /** Runnables that are not download tasks sort after every task. */
    static final Comparator<Runnable> BY_SORT_KEY = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable a, Runnable b) {
            return Long.compare(sortKeyOf(a), sortKeyOf(b));
        }
    };

    static long sortKeyOf(Runnable runnable) {
        return runnable instanceof Task ? ((Task) runnable).getSortKey() : Long.MAX_VALUE;
    }

    /** Guarded by itself. */
    final Map<Object, List<Task>> tasksByTag = new HashMap<>();

    public static PoolExecutor create(int threadCount, ThreadFactory threadFactory) {
        return new PoolExecutor(threadCount, threadFactory);
    }

    private PoolExecutor(int threadCount, ThreadFactory threadFactory) {
        super(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(11, BY_SORT_KEY), threadFactory);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        if (command instanceof Task) {
            Task task = (Task) command;
            synchronized (tasksByTag) {
                List<Task> tasks = tasksByTag.get(task.getKey());
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    tasksByTag.put(task.getKey(), tasks);
                }
                tasks.add(task);
            }
        }
        super.execute(command);
    }

    /**
     * Forgets the tag once every task submitted under it is done.
     */
    public void onTasksSubmitted(final Object tag) {
        final List<Task> tasks;
        synchronized (tasksByTag) {
            List<Task> registered = tasksByTag.get(tag);
            if (registered == null) {
                return;
            }
            tasks = new ArrayList<>(registered);
        }
        Futures.whenAllComplete(tasks).run(new Runnable() {
            @Override
            public void run() {
                synchronized (tasksByTag) {
                    List<Task> registered = tasksByTag.get(tag);
                    if (registered != null) {
                        registered.removeAll(tasks);
                        if (registered.isEmpty()) {
                            tasksByTag.remove(tag);
                        }
                    }
                }
            }
        }, CallingThread.ANY);
    }

    /**
     * @return the tasks submitted under the tag that are not done yet, queued or not
     */
    public Collection<Runnable> getTasksByTag(@NonNull Object tag) {
        List<Runnable> result = new ArrayList<>();
        synchronized (tasksByTag) {
            List<Task> tasks = tasksByTag.get(tag);
            if (tasks != null) {
                for (Task task : tasks) {
                    if (!task.isDone()) {
                        result.add(task);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes the tasks out of the queue and forgets them.
     */
    public void removeAll(Collection<Runnable> tasks) {
        for (Runnable task : tasks) {
            remove(task);
        }
        synchronized (tasksByTag) {
            for (List<Task> registered : tasksByTag.values()) {
                registered.removeAll(tasks);
            }
        }
    }
}
