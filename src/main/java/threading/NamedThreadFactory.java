/*
 * Thread factories that name each new thread from getName(). named gives every thread the same
 * name, while namedCounting appends a counter to the given name.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NamedThreadFactory implements ThreadFactory {

    public abstract String getName();

    public static ThreadFactory named(final String name) {
        return new NamedThreadFactory() {
            @Override public String getName() {
                return name;
            }
        };
    }

    public static ThreadFactory namedCounting(final String name) {
        return new NamedThreadFactory() {

            public final AtomicInteger c = new AtomicInteger();

            @Override public String getName() {
                // The counter starts at 0, so the threads are named worker0, worker1, and so on.
                return name + c.getAndIncrement();
            }
        };
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, getName());
    }
}
