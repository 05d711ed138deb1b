/*
 * Tracing hooks that record nothing: every method is empty, and beginAsyncSection always returns
 * -1.
 */
package app.pool;

public final class Trace2 {

  public static int beginAsyncSection(String name) {
    return -1;
  }

  public static void beginSection(String name) {}

  public static void endSection() {}

  public static void logEvent(String message, Object arg1, Object arg2) {}

  public static void logEventWithExtra(String message, Object extra, Object arg1, Object arg2) {}

  public static void setCounter(String name, int val) {}
}
