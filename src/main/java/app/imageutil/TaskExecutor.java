/*
 * Runs submitted tasks on a pool with one core thread, one maximum thread and an unbounded FIFO
 * queue, so tasks run one at a time in submission order. submit wraps each Task and its Callback
 * in a TaskFuture, which serves both as the Runnable given to the pool and as the Future returned
 * to the caller. Each TaskFuture's own monitor guards its done and cancelled flags. run sets done
 * and wakes any waiters in get, then calls the callback on the pool thread.
 */
package app.imageutil;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// A TaskExecutor wraps a ThreadPoolExecutor and hands out a Future for each submitted task.
public class TaskExecutor {

    public interface Task<T> {
        T execute(TaskHandle task);
    }

    public interface Callback<T> {
        void onDone(Future<T> task);
    }

    public interface TaskHandle {
    }

    public ThreadPoolExecutor executor;
    /**
     * These sizes are read only by the constructor, so changing them afterwards has no effect on
     * the executor.
     */
    public int corePoolSize = 1;
    public int maximumPoolSize = 1;
    public int keepAliveSeconds = 5;

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
    }

    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Returns before the task runs. Like any ThreadPoolExecutor with the default policy, execute
     * throws RejectedExecutionException once shutdown has been called.
     */
    public <T> Future<T> submit(Task<T> task, Callback<T> callback) {
        TaskFuture<T> future = new TaskFuture<>(task, callback);
        executor.execute(future);
        return future;
    }

    public class TaskFuture<T> implements Runnable, Future<T>, TaskHandle {
        public Task<T> task;
        public Callback<T> callback;
        public T result = null;
        public boolean done = false;
        public boolean cancelled = false;

        public TaskFuture(Task<T> task, Callback<T> callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            synchronized (this) {
                cancelled = true;
            }
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            synchronized (this) {
                return done;
            }
        }

        @Override
        public T get() {
            // This blocks until run() finishes and ignores interrupts. If the task throws, done is
            // still set and get() returns null.
            synchronized (this) {
                while (!done) {
                    try {
                        wait();
                    } catch (Exception ignore) {
                    }
                }
            }
            return result;
        }

        @Override
        public T get(long timeout, TimeUnit unit) {
            return null;
        }

        @Override
        public void run() {
            synchronized (this) {
                // A task cancelled before it starts still ends as done, so get returns null
                // instead of blocking, and the callback is not called.
                if (cancelled) {
                    done = true;
                    notifyAll();
                    return;
                }
            }
            try {
                // The task receives this future as its handle. If execute throws, the finally
                // block still marks done, but the exception propagates before the callback line,
                // so the callback is skipped.
                result = task.execute(this);
            } finally {
                synchronized (this) {
                    done = true;
                    notifyAll();
                }
            }
            if (callback != null) {
                callback.onDone(this);
            }
        }
    }

}
