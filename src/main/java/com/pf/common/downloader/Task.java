/*
 * Defines the base for one download that runs as a Runnable and exposes its outcome as a
 * ListenableFuture of the target file. A TaskBuilder collects the URI, target, key, priorities and
 * flags, and the constructor copies them into final fields. run() holds lock while execute() sets
 * the thread priority, calls prepare() and then the subclass's download(), and settles result
 * according to how download() ends. Other threads steer a running task through the volatile pause
 * and stop flags, which checkAborted() turns into AbortException subclasses that execute() maps to
 * done, paused, stopped or finished outcomes.
 */
package com.pf.common.downloader;

import android.os.Process;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;

import validation.Preconditions2;

public abstract class Task extends ForwardingListenableFuture<File> implements Runnable {

    // Reference time for sort keys, taken when the class is loaded.
    public static final long START_NANOS = System.nanoTime();

    /**
     * Thrown when the result future is already complete; execute() then leaves result as it is.
     */
    public static final class AbortByDoneException extends AbortException {
        private AbortByDoneException() {
        }
    }

    /**
     * Thrown on a pause request; execute() marks the task paused and leaves result unset, so the
     * task can run again.
     */
    public static final class AbortByPausedException extends AbortException {
        private AbortByPausedException() {
        }
    }

    /**
     * Thrown on a stop request; execute() only clears the request and leaves result unset.
     */
    public static final class AbortByStoppedException extends AbortException {
        private AbortByStoppedException() {
        }
    }

    /**
     * Created only through newFinishedAbort(); execute() treats it as success and sets result to
     * the target file.
     */
    public static final class AbortByFinishedException extends AbortException {
        private AbortByFinishedException() {
        }
    }

    /**
     * execute() has no handler of its own for this type, so it reaches the generic catch and fails
     * the result future.
     */
    public static final class AbortByWifiDisconnectException extends AbortException {
    }

    public static class AbortException extends RuntimeException {
    }

    /**
     * Mutable parameters for the Task constructor, which reads them through the static accessors
     * below.
     */
    public static class TaskBuilder {
        public static final Object DEFAULT_KEY = new Object();

        public final URI downloadUri;
        public final File downloadTarget;
        public boolean partial;
        public Object key = DEFAULT_KEY;
        public Priority priority = Priority.FOREGROUND;
        public int threadPriority = Process.THREAD_PRIORITY_DEFAULT;
        public boolean wifiOnly;

        public TaskBuilder(@NonNull URI downloadUri, @NonNull File downloadTarget) {
            this.downloadUri = Preconditions2.checkNotNull(downloadUri, "downloadUri == null");
            this.downloadTarget = Preconditions2.checkNotNull(downloadTarget, "downloadTarget == null");
        }

        public static Object keyOf(TaskBuilder taskBuilder) {
            return taskBuilder.key;
        }

        public static URI uriOf(TaskBuilder taskBuilder) {
            return taskBuilder.downloadUri;
        }

        public static File targetOf(TaskBuilder taskBuilder) {
            return taskBuilder.downloadTarget;
        }

        public static Priority priorityOf(TaskBuilder taskBuilder) {
            return taskBuilder.priority;
        }

        public static int threadPriorityOf(TaskBuilder taskBuilder) {
            return taskBuilder.threadPriority;
        }

        public static boolean partialOf(TaskBuilder taskBuilder) {
            return taskBuilder.partial;
        }

        public static boolean wifiOnlyOf(TaskBuilder taskBuilder) {
            return taskBuilder.wifiOnly;
        }

        public TaskBuilder setPartial(boolean partial) {
            this.partial = partial;
            return this;
        }

        public final TaskBuilder setKey(@Nullable Object key) {
            // A null key is replaced by DEFAULT_KEY, so a task's key is never null.
            this.key = key != null ? key : DEFAULT_KEY;
            return this;
        }

        public final TaskBuilder setPriority(@NonNull Priority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority == null");
            return this;
        }

        public TaskBuilder setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public TaskBuilder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }
    }

    public final Object key;

    public final long createdNanos = System.nanoTime();

    public final URI downloadUri;

    public final File downloadTarget;

    public final Priority priority;

    public final SettableFuture<File> result = SettableFuture.create();

    public final Object lock = new Object();

    @FloatRange
    public volatile double progress;

    public volatile boolean pauseRequested;

    public volatile boolean paused;

    public volatile boolean stopRequested;

    public final boolean partial;

    public int threadPriorityValue;

    public final boolean wifiOnly;

    public final void requestPause() {
        pauseRequested = true;
    }

    /**
     * Clears both pending requests and the paused state in one call.
     */
    public final void resetFlags() {
        pauseRequested = false;
        paused = false;
        stopRequested = false;
    }

    @Override
    public final ListenableFuture<File> delegate() {
        return result;
    }

    public Task(TaskBuilder taskBuilder) {
        key = TaskBuilder.keyOf(taskBuilder);
        downloadUri = TaskBuilder.uriOf(taskBuilder);
        downloadTarget = TaskBuilder.targetOf(taskBuilder);
        priority = TaskBuilder.priorityOf(taskBuilder);
        threadPriorityValue = TaskBuilder.threadPriorityOf(taskBuilder);
        partial = TaskBuilder.partialOf(taskBuilder);
        wifiOnly = TaskBuilder.wifiOnlyOf(taskBuilder);
    }

    public final void execute() {
        // Because delegate() returns result, a task whose future was already set, failed or
        // cancelled does nothing here.
        if (isDone()) {
            return;
        }

        // The thread priority is switched only when it differs, and the finally block switches it
        // back, so later work on the same thread keeps its old priority.
        int origThreadPriority = Process.getThreadPriority(Process.myTid());
        if (origThreadPriority != threadPriorityValue) {
            Log.debug("Task", "Change thread priority to " + threadPriorityValue);
            Process.setThreadPriority(threadPriorityValue);
        }

        System.nanoTime();
        // Pause and stop requests from an earlier run are cleared when they take effect, so a
        // resumed task does not abort at once while a request made before this run still applies.
        paused = false;

        try {
            prepare();
            download(downloadUri, downloadTarget);
            // Reached only when download() returned without throwing.
            result.set(downloadTarget);
        } catch (AbortByDoneException e) {
            Log.debug("Task", "Task already done. key=" + key);
        } catch (AbortByPausedException e) {
            Log.debug("Task", "Task paused. key=" + key);
            pauseRequested = false;
            paused = true;
        } catch (AbortByStoppedException e) {
            Log.debug("Task", "Task stopped. key=" + key);
            stopRequested = false;
        } catch (AbortByFinishedException e) {
            Log.debug("Task", "Task finished. key=" + key);
            result.set(downloadTarget);
        } catch (Throwable e) {
            Log.debugWithThrowable("Task", "Task failed. key=" + key + ", downloadUri=" + downloadUri, e);
            result.setException(e);
        } finally {
            if (origThreadPriority != threadPriorityValue) {
                Log.debug("Task", "Revert thread priority to " + origThreadPriority);
                Process.setThreadPriority(origThreadPriority);
            }
        }
    }

    @WorkerThread
    public abstract void download(@NonNull URI downloadUri, @NonNull File downloadTarget);

    @WorkerThread
    public void prepare() {
    }

    public final void setProgress(@FloatRange double progress) {
        this.progress = progress;
    }

    public final Object getKey() {
        return key;
    }

    @FloatRange
    public final double getProgress() {
        return progress;
    }

    public final void requestStop() {
        stopRequested = true;
    }

    // Blocks until a running execute() has released the lock.
    public final void waitIfRunning() {
        synchronized (lock) {
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    public final long getSortKey() {
        // Example: a FOREGROUND task created 5,000,000,000 ns after class load gets
        // 10000005000000000. Within one priority, older tasks get smaller keys, and every
        // FOREGROUND key stays below every BACKGROUND key while less than 10^16 ns have elapsed.
        return priority.prefix + (createdNanos - START_NANOS);
    }

    public abstract int getType();

    @Override
    public final synchronized void run() {
        synchronized (lock) {
            execute();
        }
    }

    public final void checkAborted() {
        // The checks run in this order, so a lost wifi connection is reported ahead of a pause,
        // and a pause ahead of a stop.
        if (wifiOnly && !WifiStatus.isConnected()) {
            throw new AbortByWifiDisconnectException();
        }

        if (pauseRequested) {
            throw new AbortByPausedException();
        }
        if (stopRequested) {
            throw new AbortByStoppedException();
        }
        if (isDone()) {
            throw new AbortByDoneException();
        }
    }

    /**
     * Lets subclasses end download() early as a success, since AbortByFinishedException's
     * constructor is private to Task.
     */
    public static RuntimeException newFinishedAbort() {
        return new AbortByFinishedException();
    }
}
