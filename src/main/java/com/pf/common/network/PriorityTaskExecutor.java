/*
 * Runs NetworkTasks in a thread pool in which one priority level is active at a time, and tracks
 * every submitted task in tasks under lock. Submitting a task whose priority compares above the
 * current level raises the level, tells the queue, and pauses tracked tasks below it. When a run
 * ends, afterExecute re-queues tasks that report being aborted and drops the others, then adjusts
 * the level to what is still tracked. While priorityChanging is set, new tasks are paused on
 * arrival, and priorityChanged is signalled once every tracked task is back in the queue.
 */
package com.pf.common.network;

import com.pf.common.network.NetworkTaskManager.TaskPriority;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import threading.ThreadPool;

/**
 * 优先级的线程池
 */
public final class PriorityTaskExecutor extends ThreadPool {
    /**
     * Kept with its concrete type so the active level can be pushed to it through
     * setCurrentPriority.
     */
    public final PriorityTaskQueue queue;
    public final Lock lock = new ReentrantLock();
    public final Condition priorityChanged = lock.newCondition();
    public final Object monitor = new Object();
    /**
     * Queued and running tasks alike, guarded by lock; a task leaves only when it finishes without
     * abort, fails to be re-queued, or is rejected at submit.
     */
    public final Collection<Runnable> tasks = new HashSet<>();
    /**
     * Starts at LOWER, the same value that updatePriority starts its search from.
     */
    public TaskPriority currentPriority = TaskPriority.LOWER;
    public boolean priorityChanging = false;

    public PriorityTaskExecutor(int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                PriorityTaskQueue workQueue,
                                ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        queue = workQueue;
        queue.setCurrentPriority(currentPriority);
    }

    public static PriorityTaskExecutor create(int corePoolSize,
                                              int maximumPoolSize,
                                              long keepAliveTime,
                                              TimeUnit unit,
                                              ThreadFactory threadFactory) {
        return new PriorityTaskExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                new PriorityTaskQueue(),
                threadFactory
        );
    }

    /**
     * An aborted task is resumed and offered back to the queue to run again. If the offer fails,
     * the task is dropped and failed with RejectedExecutionException. Finished tasks are dropped.
     */
    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        lock.lock();
        try {
            NetworkTask task = (NetworkTask) r;
            if (task.isAborted()) {
                task.resume();
                if (queue.offer(task)) {
                    if (priorityChanging) {
                        Log.debug("NetworkTaskExecutor", "Priority change offering progress: " + queue.size() + " / " + tasks.size());
                    }
                } else {
                    tasks.remove(r);
                    task.fail(new RejectedExecutionException("offer task queue failed"));
                }
            } else {
                tasks.remove(r);
            }

            // Outside a priority change, the level is recomputed. During one, waiters are
            // signalled when the tracked count equals the queue size, meaning every tracked task
            // is waiting in the queue.
            if (!priorityChanging) {
                updatePriority();
            } else if (tasks.size() == queue.size()) {
                Log.debug("NetworkTaskExecutor", "Priority change offering completed, signalling");
                priorityChanged.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(Runnable command) {
        // Only NetworkTask is accepted, because the rest of the class casts each tracked runnable
        // to it.
        if (!(command instanceof NetworkTask)) {
            throw new IllegalArgumentException("Runnable must be NetworkTask instance");
        }

        lock.lock();
        try {
            NetworkTask task = (NetworkTask) command;
            tasks.add(task);

            if (priorityChanging) {
                task.pause();
                Log.debug("NetworkTaskExecutor", "Pausing new task before executing as priority is changing");
            } else {
                // compareTo follows the enum order, so the task's priority replaces the current
                // one only when it compares greater. Tracked tasks comparing lower are then
                // paused.
                if (currentPriority.compareTo(task.getPriority()) < 0) {
                    changePriority(task.getPriority());
                    pauseLowerPriorityTasks();
                }
            }

            // If the pool rejects the task, it is removed from tracking so that the task count
            // stays in step with the queue.
            try {
                super.execute(task);
            } catch (Throwable t) {
                tasks.remove(task);
                throw t;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cancels every tracked task under the lock; tasks leave the set later, in afterExecute.
     */
    public void pauseAll() {
        lock.lock();
        try {
            for (Runnable task : tasks) {
                ((NetworkTask) task).cancel(true);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The level stays as it is while any tracked task still has it. Otherwise it moves to the
     * greatest priority among tracked tasks, starting from LOWER. For example, with no tasks
     * tracked and the level above LOWER, next stays LOWER and the level drops to it.
     */
    public final void updatePriority() {
        TaskPriority next = TaskPriority.LOWER;
        boolean changing = true;

        for (Runnable task : tasks) {
            NetworkTask networkTask = (NetworkTask) task;
            if (networkTask.getPriority() == currentPriority) {
                changing = false;
                continue;
            }

            if (next.compareTo(networkTask.getPriority()) > 0) {
                continue;
            }

            next = networkTask.getPriority();
        }

        if (changing && next != currentPriority) {
            changePriority(next);
        }
    }

    /**
     * Called only after changePriority has raised currentPriority, so tasks comparing below the
     * new level are paused and later re-queued by afterExecute.
     */
    public final void pauseLowerPriorityTasks() {
        for (Runnable task : tasks) {
            NetworkTask networkTask = (NetworkTask) task;
            if (networkTask.getPriority().compareTo(currentPriority) < 0) {
                networkTask.pause();
            }
        }
    }

    /**
     * The queue is updated before the field; both happen under lock in every caller shown.
     */
    public final void changePriority(TaskPriority priority) {
        Log.debug("NetworkTaskExecutor", "Change running priority from " + currentPriority.name() +
                " to " + priority.name());
        queue.setCurrentPriority(priority);
        currentPriority = priority;
    }
}
