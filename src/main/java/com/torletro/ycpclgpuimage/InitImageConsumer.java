/*
 * Receives the InitResult on the main thread after the background load, reports failures, and on
 * success builds the view stack once and starts the first render. createGpuImageView puts a
 * transparent GL view and an ImageView showing the same bitmap into the viewer and disables the
 * viewer; RendererCallback later fades the GL view in, hides or removes the ImageView and enables
 * the viewer again.
 */
package com.torletro.ycpclgpuimage;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

public class InitImageConsumer implements Consumer<GPUImageViewer.InitResult> {
    public final GPUImageViewer viewer;
    public final DevelopSetting developSetting;
    public final StatusManager.Panel panel;

    public InitImageConsumer(GPUImageViewer viewer, DevelopSetting developSetting, StatusManager.Panel panel) {
        this.viewer = viewer;
        this.developSetting = developSetting;
        this.panel = panel;
    }

    @Override
    public void accept(GPUImageViewer.InitResult value) {
        // When memory runs out or processing fails, sourceBitmap is null, so setup stops after the
        // error is reported and legacy mode, turned off for the load, is turned back on.
        if (value.outOfMemory) {
            Toast.makeText(viewer.getContext(), R.string.CAF_Message_Info_Out_Of_Memory, Toast.LENGTH_LONG).show();
        }
        if(!TextUtils.isEmpty(value.errorMessage))
        {
            viewer.notifyError(null, value.errorMessage);
        }
        if (viewer.currentState.sourceBitmap == null) {
            StatusManager.getSharedInstance().setLegacyEnabled(true);
            return;
        }
        // The view is built first because updateFilter renders nothing without a GL view.
        createGpuImageView();
        if (developSetting != null) {
            developSetting.mDeviceRotateDegree = viewer.deviceRotateDegree == -1 ? 0 : viewer.deviceRotateDegree;
        }
        // The first pass runs at zero strength, with the padded height and the current display
        // height.
        viewer.updateFilter(0, 0f, 0f, 0f, viewer.currentState.sourceBitmap.getHeight(), viewer.currentBitmapHeight, null);
        if (viewer.currentState.useHigherSource) {
            onSessionSkipped();
        } else {
            StatusManager.getSharedInstance().setLegacyEnabled(true);
        }
        viewer.notifySizeChanged(viewer.getWidth(), viewer.getHeight());
        viewer.imageInitialized = true;
    }

    public final void onSessionSkipped() {
    }

    /**
     * Runs only while no GL view exists, so the views are built once per boundary size.
     */
    public final void createGpuImageView() {
        if (viewer.gpuImageView == null && viewer.currentState.sourceBitmap != null) {
            Log.info("GPUImageViewer", "mGPUImageView == null, init once.");
            viewer.gpuImageView = new GPUImageViewer.ViewerGLView(viewer.getContext());
            viewer.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            final ImageView afterImageView = new ImageView(viewer.getContext());
            afterImageView.setAdjustViewBounds(true);
            afterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            afterImageView.setImageBitmap(viewer.currentState.sourceBitmap);

            GPUImageViewer.ViewerGLView afterGlView = viewer.gpuImageView;
            RendererCallback rendererCallback = new RendererCallback(this, afterGlView, afterImageView);
            // The GL view stays invisible until the renderer is ready, so the ImageView with the
            // same bitmap shows in the meantime.
            viewer.gpuImageView.setAlpha(0);

            viewer.gpuImageView.setImageRotation(viewer.currentState.rotation, viewer.currentState.flipHorizontal, viewer.currentState.flipVertical);
            viewer.gpuImageView.getRender().setRendererListener(rendererCallback);
            viewer.gpuImageView.setImage(viewer.currentState.sourceBitmap);

            // Clears the views of any earlier image before adding the new ones.
            viewer.removeAllViews();

            final FrameLayout.LayoutParams afterGLSurfaceViewParams = viewer.getGLViewLayoutParams(panel == StatusManager.Panel.PANEL_SPRING);
            if (afterGLSurfaceViewParams != null) {
                viewer.addView(viewer.gpuImageView, afterGLSurfaceViewParams);
            } else {
                viewer.addView(viewer.gpuImageView);
            }

            // No placeholder ImageView is added in PANEL_NONE.
            if (panel != StatusManager.Panel.PANEL_NONE) {
                final FrameLayout.LayoutParams afterImageViewParams = viewer.getImageViewLayoutParams(panel == StatusManager.Panel.PANEL_SPRING);
                viewer.addView(afterImageView, afterImageViewParams);
            }

            // Stays disabled until FinishFadeInRunnable enables it after the renderer is ready.
            viewer.setEnabled(false);
        }
    }
}
