package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.torletro.youcammakeup.camera.BaseCameraCtrl;
import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.unit.sku.SkuPanel;

import live.fragment.LiveBaseFragment;

/**
 * Base of the live camera's makeup panels: the fragment that the camera controllers show for a
 * live category and that the SKU panel binds to.
 */
public abstract class LiveMakeupPanel extends LiveBaseFragment {
    /** Whether the panel has loaded its items, and whether the camera is still applying. */
    public final PanelState panelState = new PanelState();
    /** The display rotation the camera last reported, in degrees. */
    public int orientation;
    /** The live camera controller that shows the panel (live, PiP or video consultation camera). */
    public BaseCameraCtrl liveCameraCtrl;
    /** The consultation mode of the brand the camera runs for. */
    public int consultationMode;

    @Override
    public void onPanelReady() {
        super.onPanelReady();
        panelState.ready = true;
    }

    /** The panel's root view, which the controller lays out under the camera preview. */
    @Nullable
    public View getContentView() {
        return getView();
    }

    public void setCameraCtrl(BaseCameraCtrl cameraCtrl) {
        this.liveCameraCtrl = cameraCtrl;
    }

    public void setConsultationMode(int consultationMode) {
        this.consultationMode = consultationMode;
    }

    public void setFragmentExtra(@Nullable Bundle extra) {
        setSavedBundle(extra);
    }

    /** Loads the panel's items again; panels with items override it. */
    public void reload() {
    }

    /** Brings the panel's views up to date; panels override it. */
    public void refresh() {
    }

    /** Whether the panel handled a back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public CameraViewBase getCameraController() {
        return cameraController;
    }

    /** The listener that the SKU panel tells of purchase, sample and download clicks. */
    public SkuPanel.EventListener getSkuEventListener() {
        return SkuPanel.EventListener.DEFAULT_LISTENER;
    }

    /** Arguments for the next time the panel shows (the camera keeps the panel instance). */
    public void setBundle(@Nullable Bundle bundle) {
        setSavedBundle(bundle);
    }

    /** Brings the panel back to the state it has when nothing is selected. */
    public void showDefault() {
        onCameraReset();
    }

    /** Whether a back press leaves the live camera while this panel is shown. */
    public boolean shouldExit() {
        return true;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The camera's gestures reach the panel while it is shown. */
    @Override
    public boolean isActive() {
        return isAdded() && !isHidden();
    }

    /** The camera's reset of the makeup; panels with a selection override it. */
    @Override
    public void onCameraReset() {
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
    }

    public static final class PanelState {
        boolean ready;

        public boolean isReady() {
            return ready;
        }

        public boolean isBusy() {
            return LiveMakeupCtrl.isBusy();
        }
    }
}
