/*
 * Declares a unit of work that takes no arguments and returns no result.
 */
package app.activity;

public interface Task {
  void run();
}
