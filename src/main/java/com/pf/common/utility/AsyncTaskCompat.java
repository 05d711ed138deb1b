package com.pf.common.utility;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An {@link AsyncTask} that catches errors thrown in the background and reports them,
 * along with results, to a callback.
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	// The default callback that's used if nobody is interested in the task's result; it rethrows errors.
	public static final Callback<?> NO_OP_CALLBACK = new NoOpCallback<Object>();	
	
	// Any error that's thrown in the (background) computation process. Note that
	// this error will be handled in the {@link #onPostExecute(Object)}-method.
	public Throwable error;
	
	// The call-back that receives success and error callbacks from this task.
	// Never null, so no null-checks are needed.
	public AsyncTaskCompat.Callback<Result> callback = (Callback<Result>)NO_OP_CALLBACK;
	
	public static interface Callback<R> {
		void onSuccess( AsyncTaskCompat<?, ?, R> task, R result );
		void onError( AsyncTaskCompat<?, ?, R> task, Throwable error );
		void onFinished( AsyncTaskCompat<?, ?, R> task, R result );
		void onCancelled( AsyncTaskCompat<?, ?, R> task, R result );
	}
	
	/**
	 * Results are ignored, but errors are rethrown. A task without its own callback therefore
	 * surfaces background failures on the thread running onPostExecute.
	 */
	public static class NoOpCallback<R> implements AsyncTaskCompat.Callback<R> {
    	@Override public void onSuccess( AsyncTaskCompat<?, ?, R> task, R result ) { }	
    	@Override public void onError( AsyncTaskCompat<?, ?, R> task, Throwable error ) {
    		throw ExceptionUtils.toRuntime(error);
    	}
    	@Override public void onFinished( AsyncTaskCompat<?, ?, R> task, R result ) { }
		@Override public void onCancelled( AsyncTaskCompat<?, ?, R> task, R result ) { }
	};	
	
    /**
     * Does the background work. Anything it throws is passed to the callback's {@code onError}.
     */
    public abstract Result compute( Params ... params );
    
    /**
     * Executes the task on the given executor.
     * 
     * @param callback The callback to use. If null the current callback is kept.
     * @param exec The executor to use.
     * @param args Arguments to be used by the underlying {@code compute()} method.
     * @return Returns 'this' object.
     */
    public AsyncTaskCompat<Params, Progress, Result> executeOn( Callback<Result> callback, Executor exec, Params ... args ) {
    	if( callback != null ) {
    		this.callback = callback;
    	}
    	
    	// AsyncTask allows only one execution per instance. A second call throws
    	// IllegalStateException.
    	executeOnExecutor( exec, args );
    	return this;
    }    
    
    /**
     * Executes the task with the specified parameters on the default thread pool.
     * 
     * @param callback The callback to use. If null the current callback is kept.
     * @param args The parameters that are passed to the {@code compute()} method in the background thread.
     * @return Returns this instance.
     */
    public AsyncTaskCompat<Params, Progress, Result> execute( Callback<Result> callback, Params ... args ) {
    	// THREAD_POOL_EXECUTOR may run several tasks in parallel.
    	return executeOn( callback, AsyncTask.THREAD_POOL_EXECUTOR, args );
    }

    /*
     * Passes an error thrown in the background to the callback.
     */
	public void onError(Throwable t) {
		callback.onError( this, t );
	}

	@Override public final Result doInBackground(Params... params) {
		try {
			return compute(params);
		}
		catch( Throwable t ) {
			// Every Throwable is kept, Errors included, for onPostExecute to report. The null
			// return then reaches it as the result.
			error = t;
			return null;
		}
	}
	
	/**
	 * To be called once the task can be considered as finished.
	 * 
	 * @param result The result value to pass to the call-back.
	 */
	public void notifyFinished( Result result ) {
		callback.onFinished( this, result );
	}	
	
	/**
	 * To be called upon a success event.
	 * 
	 * @param result The result value to pass to the call-back.
	 */
	public void notifySuccess( Result result ) {
		callback.onSuccess(this, result);
	}
	
	/**
	 * Final and empty. AsyncTask calls onCancelled(Result) instead of onPostExecute when a task is
	 * cancelled, so handling lives there.
	 */
	@Override public final void onCancelled() {
		// Cancellation is handled in onCancelled(Result).
	}
	
	/**
	 * An error captured in the background is not reported for a cancelled task. Only the cancel
	 * and finish callbacks run.
	 */
	@Override public void onCancelled(Result result) {
		callback.onCancelled( this, result );
		
		// Notify that the task is finished. 
		notifyFinished( result );
	}
	
	/**
	 * Final, so success, error and finish reporting cannot be bypassed by subclasses.
	 */
	@Override public final void onPostExecute( Result result ) {
		try {
			if( error == null ) {
				notifySuccess( result );
			}
			else {
				try {
					onError(error);					
				}
				catch( Throwable t ) {
					// Rethrown without wrapping. A checked throwable escapes undeclared.
					throw ExceptionUtils.toRuntime(t);
				}				
			}			
		}
		finally {
			// Runs even when the success or error callback throws, before that exception
			// propagates.
			notifyFinished( result );
		}
	}
}
