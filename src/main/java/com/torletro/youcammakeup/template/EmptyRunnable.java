/*
 * A Runnable whose run does nothing, for callbacks that need no action.
 */
package com.torletro.youcammakeup.template;

public class EmptyRunnable implements Runnable {
    @Override
    public void run() {
        // do nothing
    }
}
