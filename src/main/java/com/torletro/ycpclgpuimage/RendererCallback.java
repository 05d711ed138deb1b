/*
 * Listens to the GL renderer of the view built by InitImageConsumer and forwards its first events
 * to the UI thread: readiness starts the fade-in swap, and a drawn frame starts the init-complete
 * notification. Each event sets its flag; frames drawn before the renderer is ready each post a
 * notification.
 */
package com.torletro.ycpclgpuimage;

import android.widget.ImageView;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youperfect.utility.CommonUtils;

public class RendererCallback implements GLVertexConstants.RenderListener {
    public final InitImageConsumer consumer;
    public final GPUImageViewer.ViewerGLView glView;
    public final ImageView imageView;
    public boolean rendererReady;
    public boolean frameDrawn;

    public RendererCallback(InitImageConsumer consumer, GPUImageViewer.ViewerGLView glView, ImageView imageView) {
        this.consumer = consumer;
        this.glView = glView;
        this.imageView = imageView;
        this.rendererReady = false;
        this.frameDrawn = false;
    }

    @Override
    public void onRendererReady() {
        CommonUtils.runOnUiThread(new FinishFadeInRunnable(this));
        rendererReady = true;
        // Whichever of the two events arrives second removes this listener, so later frames post
        // nothing more.
        if (frameDrawn) {
            glView.getRender().setRendererListener(null);
        }
    }

    @Override
    public void onRendererCleared() {
    }

    @Override
    public void onRendererFrameDrawn(BaseGpuFilter nullFilter) {
        CommonUtils.runOnUiThread(new NotifyListenersRunnable(this));
        frameDrawn = true;
        if (rendererReady) {
            glView.getRender().setRendererListener(null);
        }
    }
}
