package threading;

import java.util.Queue;

/**
 * Runs queued tasks until the queue is empty.
 */
public final class QueueDrainer {

    public static void drain(Queue<Runnable> queue) {
        Runnable r;
        // Tasks queued while the loop runs are also run, and an exception from a task stops the
        // loop, leaving the rest queued.
        while ((r = queue.poll()) != null) {
            r.run();
        }
    }
}
