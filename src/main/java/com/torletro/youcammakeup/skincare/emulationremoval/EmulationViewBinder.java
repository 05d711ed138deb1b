/*
 * Finds the activity's GL pan-zoom viewer, feature point guide view and compare line view, and
 * wires them together. The constructor loads the image named by the cookie into the viewer and
 * initializes the viewer with the brush handler and gesture dispatcher singletons. It then links
 * the guide view, VenusHelper and the compare line view to that viewer. Afterwards the binder
 * keeps a compare-mode flag and forwards calls to these views, and release detaches the viewer
 * from the activity.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FeaturePointGuideView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.CompareLineView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import viewer.ViewerInfo;

public final class EmulationViewBinder {
    public final GLPanZoomView panZoomView;
    public final FeaturePointGuideView featurePointGuideView;
    public final CompareLineView compareLineView;
    /**
     * Only this binder's own record. setComparing changes just this field and setCompareMode
     * changes just the viewer, so the two can disagree; exitCompareMode resets both.
     */
    public boolean enteringCompareMode;

    /**
     * The activity's layout must already contain the three view ids. A missing view fails on the
     * first call made on it, and a view of the wrong class fails at the cast.
     */
    public EmulationViewBinder(EmulationRemovalActivity $activity, GLImageView.OnFinishRenderCallback onFinishRenderCall, final long $imageBufferWrapper$cookie) {
        panZoomView = (GLPanZoomView) $activity.findViewById(R.id.glPanZoomViewer);
        panZoomView.setActivity($activity);
        panZoomView.loadImage($imageBufferWrapper$cookie, null, null);
        // The render callback is handed to the viewer here, together with the shared brush handler
        // and gesture dispatcher.
        panZoomView.initialize(PeltaRelBrushHandler.getInstance(), GestureDispatcher.getInstance(), onFinishRenderCall);

        // connect FeaturePoint guide view (3D Eyebrow)
        featurePointGuideView = (FeaturePointGuideView) $activity.findViewById(R.id.featurePointGuideView);
        panZoomView.setFeaturePointGuideView(featurePointGuideView);
        // The VenusHelper singleton is bound to this viewer, so it works on the same instance the
        // binder controls.
        VenusHelper.getInstance().bindPanZoomView(panZoomView);

        compareLineView = (CompareLineView) $activity.findViewById(R.id.compareLineView);
        compareLineView.setPanZoomView(panZoomView);
        // The compare line view is pointed at the viewer before its bitmaps are loaded.
        compareLineView.loadBitmaps();
    }

    public GLPanZoomView getPanZoomView() {
        return panZoomView;
    }

    public boolean isEnteringCompareMode() {
        return enteringCompareMode;
    }

    public void exitCompareMode() {
        enteringCompareMode = false;
        compareLineView.reset();
        // The flag was just cleared, so the viewer always receives false here.
        panZoomView.updateCompareMode(enteringCompareMode, null);
    }

    public void resetPanZoom() {
        panZoomView.resetZoom();
    }

    public void refreshPanZoom() {
        panZoomView.refresh();
    }

    public void setCompareMode(boolean isInCompareMode) {
        // Updates only the viewer; isComparing still returns the field's previous value.
        panZoomView.setEnteringCompareMode(isInCompareMode);
    }

    public void set3dEyebrow(boolean isEnable) {
        // Both views get the same setting, so the guide and the viewer stay in step.
        featurePointGuideView.setIs3dEyebrow(isEnable);
        panZoomView.setIs3dEyebrow(isEnable);
    }

    public ViewerInfo getCurrentState() {
        return panZoomView.getViewerInfo();
    }

    // The names the activity calls.
    public ViewerInfo getViewerInfo() {
        return getCurrentState();
    }

    public boolean isComparing() {
        return isEnteringCompareMode();
    }

    public void setComparing(boolean comparing) {
        enteringCompareMode = comparing;
    }

    public void setShowFeaturePoints(boolean visible) {
        panZoomView.setFeaturePtVisibility(visible);
    }

    /** On resume the viewer draws again (as the editor's SessionToolbarManager.resume). */
    public void onResume() {
        // Same effect as refreshPanZoom.
        panZoomView.refresh();
    }

    /** The viewer lets go of the activity (as SessionToolbarManager.release). */
    public void release() {
        // After this the viewer no longer refers to the activity, so call it last.
        panZoomView.setActivity(null);
    }

}
