/*
 * Single-method callback that a caller invokes to request a retry.
 */
package com.torletro.youcammakeup.camera.panel;

public interface RetryListener {
    void onRetry();
}
