/*
 * A Runnable that runs compute and settles its SettableFuture with the result or with the error
 * thrown. Cancelling goes through the future. Pausing sets a flag that checkAbort turns into
 * AbortByPausedException. run catches that by marking the task aborted and leaving the future
 * pending, so after resume the same task can run again. compute may call checkAbort at points
 * where it can stop. The static listener receives HTTP status codes and errors together with the
 * request details.
 */
package com.pf.common.network;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.NetworkTaskManager.TaskPriority;
import com.pf.common.utility.HttpRequest;

import java.util.List;

import static validation.Preconditions2.checkNotNull;

/**
 * A prioritized network task whose outcome is published through a {@link ListenableFuture}.
 */
public abstract class NetworkTask<Result> implements Runnable {
    public final SettableFuture<Result> future = SettableFuture.create();
    public final long createdNanos = System.nanoTime();
    /**
     * volatile because pause and resume may be called from a thread other than the one running
     * compute.
     */
    public volatile boolean paused;
    public volatile boolean aborted;
    public TaskPriority priority;

    public abstract Result compute();

    public NetworkTask(@NonNull final TaskPriority priority) {
        setPriority(priority);
    }

    public final boolean fail(final Throwable e) {
        // Returns false if the future is already done or cancelled.
        return future.setException(e);
    }

    /***
     * Cancels the future of this task. If it is already cancelled or completed, this method will return false.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public static final class AbortByDoneException extends AbortException {
        // Exception thrown when aborting a task run
    }

    public static final class AbortByPausedException extends AbortException {
        // Exception thrown when aborting a task run
    }

    public void checkAbort() {
        // Cancellation is checked before pausing, so a task that is both cancelled and paused
        // throws AbortByDoneException.
        if (future.isCancelled()) {
            throw new AbortByDoneException();
        }
        if (paused) {
            throw new AbortByPausedException();
        }
    }

    public final ListenableFuture<Result> getFuture() {
        return future;
    }

    public final TaskPriority getPriority() {
        return priority;
    }

    public final long getCreatedNanos() {
        return createdNanos;
    }

    public final boolean isAborted() {
        return aborted;
    }

    public final void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Also clears aborted, so isAborted reflects only a run after this resume.
        aborted = false;
    }

    public final void setPriority(@NonNull final TaskPriority priority) {
        // PAUSED is rejected, so a task's priority is always one of LOWER, LOW, NORMAL or HIGH.
        if (priority == TaskPriority.PAUSED) {
            throw new IllegalArgumentException("TaskPriority.PAUSED is only for internal purpose!");
        }
        this.priority = checkNotNull(priority, "priority must not be null");
    }

    public interface Listener {
        Listener NO_OP = new Listener() {
            @Override
            public void onStatus(final int statusCode, final HttpRequest request, final RequestMethod method, final List<Pair<String, String>> requestProperties) {
            }

            @Override
            public void onError(final Throwable e, final HttpRequest request, final RequestMethod method, final List<Pair<String, String>> requestProperties) {
            }
        };

        void onStatus(int statusCode, HttpRequest request, RequestMethod method, List<Pair<String, String>> requestProperties);
        void onError(Throwable t, HttpRequest request, RequestMethod method, List<Pair<String, String>> requestProperties);
    }

    public static volatile Listener listener = Listener.NO_OP;

    @Override
    public final void run() {
        try {
            checkAbort();
            final Result result = compute();
            // If the future was cancelled during compute, set returns false and the result is
            // discarded.
            future.set(result);
        } catch (final AbortByPausedException e) {
            // The future stays unset on purpose, so a later run can still complete it.
            aborted = true;
        } catch (final Throwable t) {
            future.setException(t);
        }
    }

    public static class AbortException extends RuntimeException {
        /**
         * Private, so only the classes nested in NetworkTask can extend it.
         */
        private AbortException() {
        }
    }
}
