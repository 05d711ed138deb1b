/*
 * Pairs a java.util.concurrent Executor with an RxJava Scheduler so that plain tasks and reactive
 * streams can share one execution context. Subclasses add a Guava listening decorator.
 * HandlerExecutor backs both with an Android Handler: executor calls go through
 * HandlerExecutorService, and Rx work uses a scheduler built from the handler's looper.
 * createHandlerExecutor starts a dedicated HandlerThread and returns an executor bound to its
 * looper.
 */
package threading;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import app.activity.LooperHandler;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ExecutorBase {
    public final Executor executor;
    public final Scheduler adapter;

    public ExecutorBase(Executor executor, @Nullable Scheduler adapter) {
        this.executor = executor;
        // With no scheduler given, Schedulers.from wraps the executor itself, so Rx work lands on
        // the same threads as execute().
        this.adapter = adapter == null ? Schedulers.from(executor) : adapter;
    }

    public static class ListeningExecutor extends ExecutorBase {
        public final ListeningExecutorService listeningExecutor;

        public ListeningExecutor(ExecutorService executor, Scheduler adapter) {
            super(executor, adapter);
            listeningExecutor = MoreExecutors.listeningDecorator(executor);
        }
    }

    public static class ScheduledListeningExecutor extends ListeningExecutor {
        public ScheduledListeningExecutor(ScheduledExecutorService executor, Scheduler adapter) {
            super(executor, adapter);
        }
    }

    public static class HandlerExecutor extends ScheduledListeningExecutor {
        public final Handler handler;

        public HandlerExecutor(Handler handler) {
            // Both wrappers post to the same looper, so tasks and Rx emissions run on one thread.
            super(new HandlerExecutorService(handler), AndroidSchedulers.from(handler.getLooper()));
            this.handler = handler;
        }

        public Handler getHandler() {
            return handler;
        }
    }

    public static class ThreadHandlerExecutor extends HandlerExecutor {
        public ThreadHandlerExecutor(Handler handler) {
            super(handler);
        }
    }

    /**
     * Uses priority 0, the default Android thread priority, and no handler callback.
     */
    public static HandlerExecutor create(String name) {
        return createHandlerExecutor(name, 0, null);
    }

    public static HandlerExecutor createHandlerExecutor(String name, int priority, @Nullable Handler.Callback callback) {
        HandlerThread handlerThread = new HandlerThread(name, priority);
        // The thread must be started before getLooper: HandlerThread.getLooper returns null for a
        // thread that is not alive, and otherwise blocks until the looper is ready.
        handlerThread.start();
        return new ThreadHandlerExecutor(new LooperHandler(handlerThread.getLooper(), callback));
    }
}
