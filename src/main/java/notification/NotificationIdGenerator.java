package notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for posted notifications, so that a new one doesn't replace one still shown. They start
 * from the time of the app's start in seconds, so ids of an earlier run aren't given again.
 */
public final class NotificationIdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger((int) (System.currentTimeMillis() / 1000L));

    private NotificationIdGenerator() {
    }

    public static int nextId() {
        return lastId.incrementAndGet();
    }
}
