/*
 * Runs on the UI thread after the renderer draws a frame and tells the viewer's listeners that
 * init is complete.
 */
package com.torletro.ycpclgpuimage;

public class NotifyListenersRunnable implements Runnable {
    public final RendererCallback rendererCallback;

    public NotifyListenersRunnable(RendererCallback rendererCallback) {
        this.rendererCallback = rendererCallback;
    }

    @Override
    public void run() {
        rendererCallback.consumer.viewer.notifyInitComplete();
    }
}
