package handlers;

import com.pf.common.utility.Log;

public final class Tasks {
    private Tasks() {
    }

    /**
     * Wraps a task so that an error it throws is logged instead of reaching the thread that runs
     * it (LiveEyebrowPanel posts the preview update to the main thread this way).
     */
    public static Runnable catching(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e("Tasks", "task failed", e);
            }
        };
    }
}
