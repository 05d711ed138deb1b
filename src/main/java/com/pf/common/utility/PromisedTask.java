/*
 * Abstract chainable task that runs process on an executor through an AsyncTask wrapper. It passes
 * the result, error, cancellation or progress along a single link to a next task. executeWith
 * dispatches the wrapper, optionally after a delay posted to the main looper. onPostExecute feeds
 * onResult, which starts the next task. reportError cancels a live task and calls its hooks, and
 * handleCancel later forwards the stored error. then and setNextTask can attach a next task after
 * this one has settled, replaying the stored result or error.
 */
package com.pf.common.utility;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.context.PfCommon;
import threading.NamedThreadFactory;
import threading.ThreadPool;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PromisedTask<TParam, TProgress, TResult> {
    // AsyncTask functions - begin
    public static final Executor DEFAULT_EXECUTOR =
            ThreadPool.newFixedThreadPool(20, NamedThreadFactory.namedCounting("PROMISE_TASK_DEFAULT_EXECUTOR"));

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and a maximum of 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "PromisedTask #" + mCount.getAndIncrement());
        }
    };
    public static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * For each submitted runnable, keyed by hashCode, records the submitter's stack frame and,
     * while it runs, the thread running it. Two runnables with equal hash codes share an entry.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPool(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY) {

        public ConcurrentHashMap<Integer, StackTraceElement> stackTraces = new ConcurrentHashMap<>();

        public class ThreadTrace {
            public final StackTraceElement stackTrace;
            public final Thread thread;

            public ThreadTrace(StackTraceElement stackTrace, Thread thread) {
                this.stackTrace = stackTrace;
                this.thread = thread;
            }
        }

        public ConcurrentHashMap<Integer, ThreadTrace> runningTasks = new ConcurrentHashMap<>();

        @Override
        public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            runningTasks.remove(r.hashCode());
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            // At start the recorded frame moves from stackTraces into runningTasks, and
            // afterExecute removes it when the run ends.
            StackTraceElement stackTrace = stackTraces.remove(r.hashCode());
            runningTasks.put(r.hashCode(), new ThreadTrace(stackTrace, t));
            super.beforeExecute(t, r);
        }

        @Override
        public void execute(Runnable command) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // Keeps a single frame at a fixed depth of 4 in the current stack as the submitter's
            // call site.
            stackTraces.put(command.hashCode(), stackTraceElements[4]);
            runningTasks.isEmpty();
            try {
                super.execute(command);
            } catch (RejectedExecutionException e) {
                stackTraces.remove(command.hashCode());
                throw e;
            }
        }
    };

    /**
     * Wraps the list in an AllOfTask, which resolves with the first member result rather than
     * collecting every result.
     */
    public static <TParam, TProgress, TResult> PromisedTask<TParam, TProgress, TResult> allOf(List<PromisedTask<TParam, TProgress, TResult>> tasks) {
        return new AllOfTask(tasks);
    }

    /**
     * Bridges one PromisedTask onto AsyncTask. The background step calls process, and the
     * main-thread callbacks forward the result, cancellation and progress. mTask is cleared after
     * a result or a cancellation, so later callbacks do nothing.
     */
    public static class AsyncRunner<TParam, TProgress, TResult> extends AsyncTask<TParam, TProgress, TResult>{

        public PromisedTask<TParam, TProgress, TResult> mTask;

        public AsyncRunner(PromisedTask<TParam, TProgress, TResult> task) {
            this.mTask = task;
        }

        @SafeVarargs
        @Override
        public final TResult doInBackground(TParam... params) {
            try {
                // keeps the TaskError handler below legal; process() may still throw it
                if (false) {
                    throw (TaskError) null;
                }
                // Only the first parameter is used, since dispatch always wraps a single param.
                return mTask.process(params[0]);
            } catch (Exception e) {
                // Any Exception becomes a TaskError with code -2147483647 and message FAIL.
                // reportError cancels the task, so onCancelled runs instead of onPostExecute.
                Log.errorWithThrowable("PromisedTask", "", e);
                if (mTask != null) mTask.reportError(new TaskError(e).setErrorCode(-2147483647).setMessage("FAIL"));
            } catch (OutOfMemoryError oome) {
                Log.errorWithThrowable("PromisedTask", "", oome);
                // An OutOfMemoryError is reported with code -2147483642 and message OOM, and then
                // a garbage collection is requested.
                if (mTask != null) mTask.reportError(new TaskError(oome).setErrorCode(-2147483642).setMessage("OOM"));
                System.gc();
            }  catch (TaskError taskError) {
                // A TaskError with code 0 is still reported, just not logged.
                if (taskError.errorCode != 0) {
                    Log.errorWithThrowable("PromisedTask", "", taskError);
                }
                if (mTask != null) mTask.reportError(taskError);
            }
            return null;
        }

        /**
         * Runs on the main thread with the value process returned and hands it to the task's
         * onResult.
         */
        @Override
        public void onPostExecute(TResult tResult) {
            if (mTask != null) {
                mTask.onResult(tResult);
                mTask = null;
            }
        }

        /**
         * Reached whenever the runner was cancelled, including through reportError. handleCancel
         * decides whether the chain sees an error or a cancellation.
         */
        @Override
        public void onCancelled() {
            if (mTask != null) {
                mTask.handleCancel();
                mTask = null;
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // Only the first progress value is forwarded down the chain.
            if (mTask != null) {
                mTask.onProgressUpdate2(values[0]);
            }
        }
    }

    /**
     * A Throwable that carries an integer code and a message, with setters that return this so
     * calls can chain. The default code is the same -2147483647 used for generic failures.
     */
    public static class TaskError extends Throwable {
        public int errorCode = -2147483647;
        public String message = "";
        public TaskError(){

        }
        public TaskError(Throwable exception){
            super(exception);
        }

        public TaskError setErrorCode(int errorCode){
            this.errorCode = errorCode;
            return this;
        }
        public TaskError setMessage(String message){
            this.message = message;
            return this;
        }
        @Override
        public String toString(){
            // getMessage is the Throwable's own detail message, which holds the cause's
            // description when the error is built from an exception.
            return "errorCode:" + errorCode + ", message:" + message + ", detail message:" + getMessage();
        }
    }

    /**
     * Each task owns one AsyncRunner, and an AsyncTask can run only once, so each task instance
     * can be executed only once.
     */
    public PromisedTask() {
        mAsyncRunner = new AsyncRunner(this);
    }

    public AsyncRunner<TParam, TProgress, TResult> mAsyncRunner = null;
    public PromisedTask<TResult, ?, ?> mNextTask = null;
    public TaskError mError = null;
    /**
     * Set by onResult. then and setNextTask read it to replay mResult to a next task attached
     * late.
     */
    public Boolean mFinished = false;
    // AsyncTask functions - end
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public TResult mResult = null;
    public Executor mExecutor = DEFAULT_EXECUTOR;
    /**
     * Milliseconds to wait on the main looper before dispatching; a value of 0 or less dispatches
     * at once.
     */
    public long mDelay = 0;

    @SafeVarargs
    public final TParam[] wrapParams(TParam... params){
        return params;
    }

    public final PromisedTask<TParam, TProgress, TResult> execute(TParam param) {
        return executeWith(mExecutor, param);
    }

    /** execute under the name other callers use. */
    public final PromisedTask<TParam, TProgress, TResult> execute2(TParam param) {
        return execute(param);
    }
    /**
     * Stores the executor so the next task runs on it too. A cancelled task returns without
     * running or reporting anything. A delayed run checks cancellation again when the delay ends.
     */
    public final PromisedTask<TParam, TProgress, TResult> executeWith(final Executor executor, final TParam param) {
        mExecutor = executor;
        boolean currentlyCancelled = mAsyncRunner.isCancelled();
        if(!currentlyCancelled) {
            if (mDelay > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mAsyncRunner.isCancelled()) {
                            dispatch(executor, param);
                        }
                    }
                }, mDelay);
            } else {
                dispatch(executor, param);
            }
        }
        return this;
    }

    public void dispatch(Executor executor, TParam param) {
        try {
            //noinspection unchecked
            mAsyncRunner.executeOnExecutor(executor, wrapParams(param));
        } catch (RejectedExecutionException e) {
            // A rejecting executor becomes a TaskError reported on this task, not a thrown
            // exception.
            reportError(new TaskError().setErrorCode(-2147483647)
                    .setMessage("The executor is shut down"));
        }
    }

    /**
     * With no next task, only the cancel hook runs. Otherwise a stored error, meaning the cancel
     * came from reportError, is forwarded down the chain, and a plain cancel is passed on as
     * onCancel. The link is cleared either way.
     */
    public void handleCancel() {
        if(mNextTask == null){
            onCancel();
            return;
        } else if(mError != null) {
                mNextTask.reportError(mError);
        } else {
            mNextTask.onCancel();
        }
        reset();
    }

    public final TResult getResult() throws InterruptedException, ExecutionException {
        // In debuggable builds a blocking get on the main thread logs its call site, but the call
        // still blocks.
        if (PfCommon.isDebuggable() && PfCommon.isOnMainThread()) {
            Log.errorCallSite(new RuntimeException("Don't call get() in main thread"));
        }
        return mAsyncRunner.get();
    }
    public final boolean isCancelled() {
        return mAsyncRunner.isCancelled();
    }
    public final boolean cancel(boolean interrupt) {
        return mAsyncRunner.cancel(interrupt);
    }

    /**
     * Runs on an executor thread. A thrown TaskError is reported as is, and other exceptions are
     * wrapped with code -2147483647.
     */
    public abstract TResult process(TParam param) throws TaskError;

    public final void fail(int errorCode) {
        reportError(new TaskError().setErrorCode(errorCode));
    }

    /**
     * Synchronized with then and setNextTask, so a next task attached concurrently is started
     * either here or by their replay, never by both.
     */
    public synchronized void onResult(TResult result) {
        mResult = result;
        final PromisedTask<TResult, ?, ?> finalNextTask = mNextTask;
        if (finalNextTask != null) {
            finalNextTask.executeWith(mExecutor, mResult);
        }
        mFinished = true;
    }
    /**
     * Hook for subclasses. reportError calls it and onErrorCode when an error arrives while the
     * task is neither cancelled nor finished.
     */
    public void onError(TaskError error) {

    }
    public void onErrorCode(int errorCode){

    }
    /**
     * Cancels each task down the chain, then clears this task's link.
     */
    public void onCancel() {
        PromisedTask<TResult, ?, ?> finalNextTask = mNextTask;
        if(finalNextTask != null){
            finalNextTask.onCancel();
        }
        reset();
    }

    public void onProgressUpdate2(Object progress) {
        PromisedTask<TResult, ?, ?> finalNextTask = mNextTask;
        if(finalNextTask != null){
            finalNextTask.onProgressUpdate2(progress);
        }
    }

    /**
     * The error is always stored. On a live task it cancels the runner and calls the hooks, and
     * the resulting handleCancel forwards mError down the chain. An error arriving after
     * cancellation or completion goes straight to the route task and the next task.
     */
    public final void reportError(TaskError error) {
        mError = error;
        if(!isCancelled() && !Boolean.TRUE.equals(mFinished)){
            cancel(true);
            onError(error);
            onErrorCode(error.errorCode);
        }else{

            PromisedTask mMyRouteTask = mRouteTask;
            if(mMyRouteTask != null){
                mMyRouteTask.reportError(error);
            }
            PromisedTask<TResult, ?, ?> myNextTask = mNextTask;
            if(myNextTask != null){
                myNextTask.reportError(error);
            }
            Log.debug("PromisedTask", "reportError: mRouteTask:" + mRouteTask + ", mNextTask:" + mNextTask);
        }
    }

    /**
     * Only read by executeWith, so it must be set before the task is executed.
     */
    public final PromisedTask<TParam, TProgress, TResult> setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    public void reset() {
        mNextTask = null;
    }

    /**
     * Additional task that also receives errors reported after this one is cancelled or finished.
     */
    public PromisedTask<?, ?, ?> mRouteTask;
    /**
     * Replaces any earlier next task with targetTask and returns it so calls can chain. If this
     * task already failed or finished, the error or the result is replayed to targetTask at once.
     */
    public final synchronized <TProgress2, TResult2> PromisedTask<TResult, TProgress2, TResult2> then(final PromisedTask<TResult, TProgress2, TResult2> targetTask) {
        mNextTask = targetTask;
        if(mError != null){
            mNextTask.reportError(mError);
        } else if(Boolean.TRUE.equals(mFinished)){
            mNextTask.executeWith(mExecutor, mResult);
        }
        return targetTask;
    }

    /**
     * Same linking and replay as then, for a ResultTask end point.
     */
    public final synchronized void setNextTask(ResultTask<TResult> targetTask) {
        mNextTask = targetTask;
        if(mError != null){
            targetTask.reportError(mError);
        } else if(Boolean.TRUE.equals(mFinished)){
            mNextTask.executeWith(mExecutor, mResult);
        }
    }

    /**
     * Terminal step: process passes its input through unchanged, and onResult hands it to deliver
     * instead of starting a next task.
     */
    public static abstract class ResultTask<TResult2> extends PromisedTask<TResult2, Void, TResult2>{
        public abstract void deliver(TResult2 result);

        @Override
        public TResult2 process(TResult2 param) {
            return param;
        }

        @Override
        public void onResult(TResult2 result) {
            deliver(result);
        }
    }
}
