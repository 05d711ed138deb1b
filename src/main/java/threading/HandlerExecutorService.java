/*
 * Adapts an Android Handler to the ScheduledExecutorService interface, so tasks run on the
 * handler's looper thread. Every execute and one-shot schedule call ends in post, which passes the
 * runnable through the overridable decorate hook and then to Handler.postDelayed. For scheduled
 * work, AbstractExecutorService.newTaskFor builds a RunnableFuture. That same object is posted and
 * also wrapped in DelayedFuture, so the returned future controls the posted task. Periodic
 * scheduling and lifecycle operations are not supported, and the service never reports being shut
 * down.
 */
package threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import validation.Preconditions2;

/**
 * A scheduled executor service that schedules commands using a {@link Handler}.
 */
public class HandlerExecutorService extends AbstractExecutorService implements ScheduledExecutorService {

    public final Handler handler;

    public static final class MainHolder {
        /**
         * Held in a nested class so the main-looper instance is created only when MainHolder is
         * first initialized, on the first getMain call.
         */
        public static final HandlerExecutorService main = new HandlerExecutorService(Looper.getMainLooper());
    }

    /**
     * Constructs an executor that posts to a new handler on the given looper.
     */
    public HandlerExecutorService(@NonNull Looper looper) {
        this(new Handler(Preconditions2.checkNotNull(looper, "looper == null")));
    }

    /**
     * Constructs an executor that posts to the given handler.
     */
    public HandlerExecutorService(@NonNull Handler handler) {
        this.handler = Preconditions2.checkNotNull(handler, "handler == null");
    }

    public static HandlerExecutorService getMain() {
        return MainHolder.main;
    }

    public void post(Runnable runnable, long delayMillis) {
        // postDelayed returns false when the message cannot be queued, for example because the
        // looper is quitting; that is surfaced as IllegalStateException.
        if (!handler.postDelayed(decorate(runnable), delayMillis)) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns the runnable unchanged by default; a subclass can wrap each task here, since execute
     * and both schedule methods pass through post.
     */
    public Runnable decorate(Runnable runnable) {
        return runnable;
    }

    @Override
    public final void execute(@NonNull Runnable command) {
        post(Preconditions2.checkNotNull(command, "command == null"), 0);
    }

    public final <V> ScheduledFuture<V> scheduleFuture(@NonNull RunnableFuture<V> task, long delay, @NonNull TimeUnit unit) {
        // The delay is truncated to whole milliseconds, so 1500 microseconds becomes a 1 ms post.
        post(task, unit.toMillis(delay));
        return new DelayedFuture<>(task, delay, unit);
    }

    @Override
    @NonNull public <V> ScheduledFuture<V> schedule(@NonNull Callable<V> callable, long delay, @NonNull TimeUnit unit) {
        return scheduleFuture(newTaskFor(callable), delay, unit);
    }

    @Override
    @NonNull
    public ScheduledFuture<?> schedule(@NonNull Runnable command, long delay, @NonNull TimeUnit unit) {
        // Runnable tasks carry a null result, so get() on the returned future yields null once the
        // task has run.
        return scheduleFuture(newTaskFor(command, null), delay, unit);
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    @NonNull
    public ScheduledFuture<?> scheduleAtFixedRate(
            @NonNull Runnable command,
            long initialDelay,
            long period,
            @NonNull TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NonNull
    public ScheduledFuture<?> scheduleWithFixedDelay(
            @NonNull Runnable command,
            long initialDelay,
            long delay,
            @NonNull TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Override
    @NonNull
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean awaitTermination(long l, @NonNull TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
    }

    public static class DelayedFuture<V> implements ScheduledFuture<V> {
        public final Future<V> future;
        public final long delayNanos;

        public DelayedFuture(Future<V> future, long delay, @NonNull TimeUnit unit) {
            this.future = Preconditions2.checkNotNull(future);
            // The delay is converted once at construction, so getDelay keeps reporting the
            // scheduled delay rather than the time remaining.
            this.delayNanos = unit.toNanos(delay);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling the FutureTask leaves the message in the handler queue; when it later
            // runs, FutureTask.run sees the cancelled state and does nothing.
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            return unit.convert(delayNanos, TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(@NonNull Delayed o) {
            if (o == this) {
                return 0;
            }
            long otherDelayNanos = o.getDelay(TimeUnit.NANOSECONDS);
            // Long.compare avoids the overflow that subtracting two large nanosecond values could
            // cause.
            return Long.compare(delayNanos, otherDelayNanos);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }
    }
}
