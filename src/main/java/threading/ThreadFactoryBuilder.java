package threading;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

import validation.Preconditions2;

/**
 * Builds thread factories that name their threads and can optionally number
 * the names and set a thread priority.
 */
public final class ThreadFactoryBuilder {
    public String name;
    public boolean daemon;
    public boolean priorityEnabled;
    /**
     * Only applied when priorityEnabled is set, which only setPriority does.
     */
    public int priority = 0;

    /**
     * Creates a new {@link ThreadFactory} with the builder's configuration.
     */
    public ThreadFactory build() {
        return new ConfiguredThreadFactory(this);
    }

    /**
     * Sets the name given to threads created by this ThreadFactory.
     *
     * @return this for the builder pattern
     */
    public ThreadFactoryBuilder setName(@NonNull String name) {
        this.name = Preconditions2.checkNotNull(name);
        return this;
    }

    /**
     * Sets the name prefix for new threads; each thread gets an increasing number appended.
     *
     * @return this for the builder pattern
     */
    public ThreadFactoryBuilder setDaemonName(@NonNull String name) {
        this.name = Preconditions2.checkNotNull(name);
        this.daemon = true;
        return this;
    }

    /**
     * Sets the priority applied to new threads when they start running.
     *
     * @return this for the builder pattern
     */
    public ThreadFactoryBuilder setPriority(int priority) {
        // no checking of priority
        this.priority = priority;
        this.priorityEnabled = true;
        return this;
    }

    public static final class ConfiguredThreadFactory implements ThreadFactory {
        public final boolean daemon;
        public final int priority;
        public final ThreadFactory delegate;

        public ConfiguredThreadFactory(ThreadFactoryBuilder builder) {
            daemon = ThreadFactoryBuilder.hasPriority(builder);
            priority = ThreadFactoryBuilder.getPriority(builder);
            // Numbered names are used when setDaemonName was called; otherwise every thread shares
            // one name.
            delegate = ThreadFactoryBuilder.isDaemon(builder)
                       ? NamedThreadFactory.namedCounting(ThreadFactoryBuilder.getName(builder))
                       : NamedThreadFactory.named(ThreadFactoryBuilder.getName(builder));
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // This flag holds whether the builder had a priority set, and only then is the task
            // wrapped.
            if (daemon) {
                r = new PriorityRunnable(r, priority);
            }

            return delegate.newThread(r);
        }
    }

    public static boolean hasPriority(ThreadFactoryBuilder b) {
        return b.priorityEnabled;
    }

    public static int getPriority(ThreadFactoryBuilder b) {
        return b.priority;
    }

    public static boolean isDaemon(ThreadFactoryBuilder b) {
        return b.daemon;
    }

    public static String getName(ThreadFactoryBuilder b) {
        return b.name;
    }

    public static final class PriorityRunnable implements Runnable {
        public final Runnable task;
        public final int priority;

        public PriorityRunnable(Runnable task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public void run() {
            // setThreadPriority acts on the calling thread, so it must run inside the new thread
            // before the task, not in newThread.
            android.os.Process.setThreadPriority(priority);
            task.run();
        }
    }
}
