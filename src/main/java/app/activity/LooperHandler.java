/*
 * Runs each message inside a try block and hands any throwable, along with the looper's thread, to
 * a replaceable handler. The default handler rethrows it as an unchecked exception via
 * ExceptionUtils.toRuntime.
 */
package app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pf.common.utility.ExceptionUtils;

public class LooperHandler extends Handler {
  public static final Thread.UncaughtExceptionHandler rethrowingHandler =
      new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
          throw ExceptionUtils.toRuntime(e);
        }
      };

  /**
   * Mutable per instance; assigning another handler changes what happens when a message fails.
   */
  public Thread.UncaughtExceptionHandler exceptionHandler = rethrowingHandler;

  public LooperHandler(Looper looper, Callback callback) {
    super(looper, callback);
  }

  @Override
  public void dispatchMessage(Message msg) {
    try {
      super.dispatchMessage(msg);
    } catch (Throwable t) {
      exceptionHandler.uncaughtException(getLooper().getThread(), t);
    }
  }
}
