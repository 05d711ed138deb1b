package com.pf.common.utility;

import java.util.concurrent.Callable;

/**
 * Various utility functions for dealing with exceptions.
 */
public final class ExceptionUtils {

	/**
	 * Calls the {@code callable} and returns its result. Any exception it throws is rethrown as is,
	 * without being declared.
	 * 
	 * @param callable
	 *            The task to be executed.
	 * @return T The result from the task.
	 */
	public static <T> T callUnchecked(Callable<T> callable) {
		try {
			return callable.call();
		} catch( Exception e ) {
			// Checked exceptions leave unwrapped. Errors are not caught here and propagate
			// unchanged anyway.
			throw toRuntime(e);
		}
	}

	/**
	 * Calls the {@code callable} and returns its result, or null when it throws an exception.
	 */
	public static <T> T callSafely(Callable<T> callable) {
		try {
			return callable.call();
		} catch( Exception e ) {
			return null;
		}
	}

	/**
	 * Throws the given throwable without declaring it. Never returns normally; the return type only
	 * lets callers write {@code throw toRuntime(e)}.
	 * 
	 * @param cause
	 *            The throwable to throw.
	 * @return Never returns.
	 */
	public static RuntimeException toRuntime(Throwable cause) {
		// The return never happens, because sneakyThrow always throws.
		return sneakyThrow(cause);
	}

	/**
	 * Throws any type of throwable without the compiler requiring it to be declared.
	 * 
	 * @param t
	 *            The throwable to be thrown.
	 * @return Never returns.
	 * @param <T>
	 *            Generic type the throwable is cast to.
	 * @throws T
	 *             The throwable that was passed to this method.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
		// The cast to a type variable is erased and unchecked, so the original throwable is thrown
		// as is. At call sites T is inferred as an unchecked type, which lets checked exceptions
		// escape without a throws clause.
		throw (T)t;
	}

	/**
	 * Same as {@link #toRuntime(Throwable)}, under the name most callers use.
	 */
	public static RuntimeException toRuntimeException(Throwable cause) {
		return toRuntime(cause);
	}

	/**
	 * The given throwable as an unchecked exception for {@code throw wrap(e)}: a RuntimeException as
	 * is, an Error thrown at once, any other throwable wrapped in a RuntimeException.
	 */
	public static RuntimeException wrap(Throwable t) {
		if (t instanceof Error) {
			throw (Error) t;
		}
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	/**
	 * Same as {@link #wrap(Throwable)}.
	 */
	public static RuntimeException unchecked(Throwable t) {
		return wrap(t);
	}

	/** Type of CameraCtrl's exceptionTracker field; nothing calls a member of it. */
	public static final class Tracker {
	}
}
