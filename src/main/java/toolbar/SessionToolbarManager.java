package toolbar;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import viewer.ViewerInfo;

/**
 * EditViewActivity's holder of the photo viewer: it binds the GL pan/zoom view of the layout
 * (R.id.glPanZoomViewer) to the activity and the image, and hands that view to the face
 * detection, face apply and compare calls.
 */
public class SessionToolbarManager {

    /** Told nothing yet; the activity clears it when the live makeup controller is released. */
    public interface Listener {
    }

    @Nullable
    public final GLPanZoomView panZoomView;
    public final GLImageView.ViewSettings viewSettings;
    public final long imageId;
    /** The mode and the selected tab the activity sets; kept for the toolbar's owner. */
    public int mode;
    public int selectedIndex;
    @Nullable
    public Listener listener;

    public SessionToolbarManager(Activity activity, GLImageView.ViewSettings viewSettings, long imageId) {
        this.viewSettings = viewSettings;
        this.imageId = imageId;
        panZoomView = activity.findViewById(R.id.glPanZoomViewer);
        if (panZoomView != null) {
            panZoomView.setActivity(activity);
            panZoomView.setImageId(imageId);
        }
    }

    public SessionToolbarManager setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public void select(int index) {
        selectedIndex = index;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Nullable
    public GLPanZoomView getPanZoomView() {
        return panZoomView;
    }

    /** The viewer the face calls draw on (StatusManager.applySingleFace). */
    @Nullable
    public GLImageView getState() {
        return panZoomView;
    }

    /** The viewer the face detection result is shown on (StatusManager.applyFaceDetectionResult). */
    @Nullable
    public GLImageView getHandler() {
        return panZoomView;
    }

    @Nullable
    public ViewerInfo getCurrentViewer() {
        return panZoomView != null ? panZoomView.getViewerInfo() : null;
    }

    /** A redo changed the image's size: the viewer draws again, as refresh() does after an undo. */
    public void onImageSizeChanged() {
        refresh();
    }

    /** Shows the view engine's current buffer of the image again. */
    public void reload() {
        if (panZoomView != null) {
            panZoomView.reload(ImageLoader.BufferName.curView, null);
        }
    }

    public void refresh() {
        if (panZoomView != null) {
            panZoomView.refresh();
        }
    }

    /** The image's session has a state to compare with. */
    public boolean isCompareEnabled() {
        SessionManager manager = StatusManager.getSharedInstance().getSessionManager(imageId);
        return manager != null && manager.canUndo();
    }

    /** The live camera's makeup state changed: the viewer draws again. */
    public void update(@Nullable MakeupState state) {
        if (panZoomView != null) {
            panZoomView.refresh();
        }
    }

    public void resume() {
        if (panZoomView != null) {
            panZoomView.refresh();
        }
    }

    public void release() {
        listener = null;
        if (panZoomView != null) {
            panZoomView.setActivity(null);
        }
    }
}
