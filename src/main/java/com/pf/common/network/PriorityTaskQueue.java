/*
 * Splits queued network tasks into one queue per TaskPriority and hands out tasks only from the
 * queue of the currently selected priority. A consumer blocked in take or poll sees nothing of
 * other priorities until setCurrentPriority switches to them. Each per-priority queue orders tasks
 * by creation time, oldest first. One ReentrantLock guards all queues and the current-priority
 * fields, and its notEmpty condition is signalled when a task arrives at the current priority or
 * the priority changes. Counting, searching and copying methods span every priority, while
 * retrieval methods look at the current one only.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.pf.common.network.NetworkTaskManager.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A {@link BlockingQueue} with task priority support.
 */
public final class PriorityTaskQueue implements BlockingQueue<Runnable>
{
    /** Each one of these has an independent thread safe queue (synchronized below). */
    public final Map<TaskPriority, BlockingQueue<Runnable>> queuesByPriority;

    /**
     * Reentrant so that addAll, containsAll, removeAll and iterator can call offer, contains,
     * remove and toArray while already holding it.
     */
    public final ReentrantLock lock;
    /**
     * Waited on by take and timed poll; signalled by offer for tasks of the current priority and
     * by setCurrentPriority for all waiters.
     */
    public final Condition     notEmpty;

    /** At any given time, only tasks of this priority are executed. */
    public TaskPriority currentPriority = TaskPriority.LOWER;
    
    /**
     * Always the queue of currentPriority, because both are set together under the lock in the
     * constructor and in setCurrentPriority, so poll and remove() can use it directly.
     */
    public BlockingQueue<Runnable> currentQueue;

    public PriorityTaskQueue()
    {
        queuesByPriority = new EnumMap<>(TaskPriority.class);
        for (TaskPriority priority : TaskPriority.values())
        {
            // Every element must be a NetworkTask, since the comparator casts; ordering by
            // getCreatedNanos puts the earliest-created task at the head, and 11 is only the
            // starting size of an unbounded queue.
            queuesByPriority.put(priority,  new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
                @Override
                public int compare(Runnable first, Runnable second)
                {
                    NetworkTask firstTask = (NetworkTask) first;
                    NetworkTask secondTask = (NetworkTask) second;
                    // Equal creation times compare as 0, and the queue then gives no fixed order
                    // between those tasks.
                    return Longs.compare(firstTask.getCreatedNanos(), secondTask.getCreatedNanos());
                }
            }));
        }

        lock         = new ReentrantLock();
        notEmpty     = lock.newCondition();
        currentQueue   = queueFor(currentPriority);
    }
    
    @Override
    public boolean add(Runnable runnable)
    {
        return offer(runnable);
    }

    @Override
    public boolean addAll(Collection<? extends Runnable> collection)
    {
        boolean added = false;
        lock.lock();
        try {
            for (Runnable runnable : collection)
            {
                // The |= makes the result true if any single offer succeeded; for an empty
                // collection it stays false.
                added |= offer(runnable);
            }

            return added;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear()
    {
        lock.lock();
        try {
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                queueFor(taskPriority).clear();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(@NonNull Collection<? super Runnable> collection, int maxElements)
    {
        lock.lock();
        try {
            int draining = 0;
            // Queues are drained in enum declaration order, so with maxElements 5 and 3 tasks in
            // the first queue, the second may give at most 2.
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                // Only the elements still allowed by maxElements may be drained from the next queue
                draining += queueFor(taskPriority).drainTo(collection, maxElements - draining);
            }

            return draining;
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public boolean remove(Object o)
    {
        lock.lock();
        try {
            // Only NetworkTasks can be queued, so any other object is reported as absent without
            // searching.
            if (!(o instanceof NetworkTask)) { return false; }

            NetworkTask networkTask = (NetworkTask) o;
            // Searches only the queue of the task's present priority, not every queue.
            BlockingQueue<Runnable> networkQueue = queueFor(networkTask.getPriority());
            return networkQueue.remove(networkTask);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(@NonNull Collection<? super Runnable> collection)
    {
        // Integer.MAX_VALUE lets every queue drain completely, since maxElements minus the count
        // so far stays positive.
        return drainTo(collection, Integer.MAX_VALUE);
    }

    @NonNull
    @Override
    public Object[] toArray()
    {
        lock.lock();
        try {
            List<Object> list = new ArrayList<>();
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                BlockingQueue<Runnable> tq = queueFor(taskPriority);
                // Per-priority arrays are appended in enum declaration order; within one queue the
                // array order need not match the creation-time order used for polling.
                list.addAll(Lists.newArrayList(tq.toArray()));
            }

            return list.toArray();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(Object o)
    {
        lock.lock();
        try {
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                BlockingQueue<Runnable> taskQueue = queueFor(taskPriority);
                if (taskQueue.contains(o))
                {
                    return true;
                }
            }

            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        lock.lock();
        try {
            for (Object o : collection)
            {
                // contains re-takes the already held reentrant lock; an empty collection gives
                // true.
                if (!contains(o)) { return false; }
            }

            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable element()
    {
        lock.lock();
        try {
            // Only the current priority is consulted, so this throws NoSuchElementException when
            // that queue is empty even if other priorities hold tasks.
            BlockingQueue<Runnable> q = queueFor(currentPriority);
            return q.element();
        } finally {
            lock.unlock();
        }
    }

    public final BlockingQueue<Runnable> queueFor(TaskPriority taskPriority)
    {
        return queuesByPriority.get(taskPriority);
    }

    @Override
    public boolean offer(Runnable runnable)
    {
        // A non-NetworkTask fails here with ClassCastException before the lock is taken.
        NetworkTask networkTask = (NetworkTask) runnable;
        lock.lock();
        try {
            BlockingQueue<Runnable> tq = queueFor(networkTask.getPriority());
            boolean offered = tq.offer(networkTask);

            // A task of any other priority wakes no one, because waiters poll only the current
            // queue; it stays queued until setCurrentPriority selects its priority.
            if (offered && networkTask.getPriority() == currentPriority)
            {
                notEmpty.signal();
            }

            return offered;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offer(Runnable runnable, long l, @NonNull TimeUnit timeUnit) throws InterruptedException
    {
        NetworkTask networkTask = (NetworkTask) runnable;
        lock.lock();
        try {
            BlockingQueue<Runnable> tq = queueFor(networkTask.getPriority());
            // The per-priority queue is unbounded, so this timed offer never waits.
            boolean offered = tq.offer(networkTask, l, timeUnit);

            if (offered && networkTask.getPriority() == currentPriority)
            {
                notEmpty.signal();
            }

            return offered;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isEmpty()
    {
        lock.lock();
        try {
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                BlockingQueue<Runnable> q = queueFor(taskPriority);
                // True only when every priority is empty, so poll can still return null while this
                // returns false.
                if (!q.isEmpty())
                {
                    return false;
                }
            }

            return true;
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<Runnable> iterator()
    {
        lock.lock();
        try {
            // toArray re-acquires the held lock; the iterator walks a copied list, so removing
            // through it leaves the queues unchanged.
            Object[] array = toArray();
            List<Runnable> list = new ArrayList<>();
            for (Object obj : array)
            {
                list.add((Runnable) obj);
            }

            return list.iterator();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable peek()
    {
        lock.lock();
        try {
            BlockingQueue<Runnable> q = queueFor(currentPriority);
            return q.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll()
    {
        lock.lock();
        try {
            // Returns null at once when the current priority has no task, even if others do.
            return currentQueue.poll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll(long l, TimeUnit timeUnit) throws InterruptedException
    {
        long nanos = timeUnit.toNanos(l);
        lock.lockInterruptibly();
        try {
            for (;;)
            {
                // Re-polls after every wake-up, since the signal may come from a priority change
                // or another consumer may already have taken the task.
                Runnable runnable = queueFor(currentPriority).poll();
                if (runnable != null)
                {
                    return runnable;
                }
                if (nanos <= 0)
                {
                    return null;
                }
                // awaitNanos returns the time left, so a 100 ms wait woken after 30 ms retries
                // with about 70 ms; zero or less makes the next pass return null.
                nanos = notEmpty.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(@NonNull Runnable runnable)
    {
        // The queues are unbounded, so offer never has to wait and put never blocks.
        offer(runnable);
    }

    @Override
    public Runnable remove()
    {
        lock.lock();
        try {
            // Throws NoSuchElementException when the current priority is empty.
            return currentQueue.remove();
        } finally {
            lock.unlock();
        }
    }

    /** Change the desired priority.
     *
     * @param taskPriority the desired priority.
     */
    public void setCurrentPriority(TaskPriority taskPriority)
    {
        lock.lock();
        currentPriority = taskPriority;
        currentQueue    = queueFor(taskPriority);
        // signalAll rather than signal, so every blocked take and poll re-checks the newly
        // selected queue, which may already hold tasks queued earlier.
        notEmpty.signalAll();
        lock.unlock();
    }

    @Override
    public int remainingCapacity()
    {
        lock.lock();
        try {
            BlockingQueue<Runnable> q = queueFor(currentPriority);
            // For the unbounded queue used here this is Integer.MAX_VALUE.
            return q.remainingCapacity();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        boolean removed = false;
        lock.lock();
        try {
            for (Object runnable : collection)
            {
                // remove re-takes the held lock; the result is true if at least one element was
                // removed.
                removed |= remove(runnable);
            }

            return removed;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection)
    {
        boolean retained = false;

        lock.lock();
        try {
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                BlockingQueue<Runnable> q = queueFor(taskPriority);
                // True if any priority's queue lost an element.
                retained |= q.retainAll(collection);
            }

            return retained;
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public Runnable take() throws InterruptedException
    {
        lock.lockInterruptibly();
        try {
            for (;;)
            {
                // Waits with no time limit; a switch to a priority that already has tasks wakes
                // this loop through signalAll and returns one.
                Runnable runnable = queueFor(currentPriority).poll();
                if (runnable != null)
                {
                    return runnable;
                }
                notEmpty.await();
            }
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] ts)
    {
        lock.lock();
        try {
            List<Object> list = new ArrayList<>();
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                BlockingQueue<Runnable> tq = queueFor(taskPriority);
                list.addAll(Lists.newArrayList(tq.toArray()));
            }

            return list.toArray(ts);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size()
    {
        lock.lock();
        try {
            int size = 0;
            for (TaskPriority taskPriority : TaskPriority.values())
            {
                BlockingQueue<Runnable> q = queueFor(taskPriority);
                // Sums all priorities, not only the current one.
                size += q.size();
            }

            return size;
        } finally {
            lock.unlock();
        }
    }
}
