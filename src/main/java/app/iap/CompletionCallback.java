/*
 * Single-method callback that signals an operation has finished.
 */
package app.iap;

public interface CompletionCallback {
  void onComplete();
}
