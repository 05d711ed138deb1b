/*
 * On the UI thread, once the renderer is ready, makes the GL view fully opaque and retires the
 * placeholder ImageView: in the spring panel it stays hidden as the viewer's afterImageView for
 * setAfterImageVisible, elsewhere it is removed. The viewer is then enabled again.
 */
package com.torletro.ycpclgpuimage;

import android.view.View;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

public class FinishFadeInRunnable implements Runnable {
    public final RendererCallback rendererCallback;

    public FinishFadeInRunnable(RendererCallback rendererCallback) {
        this.rendererCallback = rendererCallback;
    }

    @Override
    public void run() {
        if (rendererCallback.glView != null) {
            rendererCallback.glView.setAlpha(1);

            if (rendererCallback.consumer.panel == StatusManager.Panel.PANEL_SPRING) {
                rendererCallback.consumer.viewer.afterImageView = rendererCallback.imageView;
                rendererCallback.imageView.setVisibility(View.GONE);
            } else {
                rendererCallback.consumer.viewer.removeView(rendererCallback.imageView);
            }

            rendererCallback.consumer.viewer.setEnabled(true);
        }
    }
}
