package viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;

import page.PageCallback;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;

/**
 * A feature room's viewer page (editor.EditPage) whose view is the pan-zoom viewer that shows the image being edited:
 * the room loads the engine's buffers into it (getViewer().loadBuffer) and hides or shows it while it works.
 */
public class EditPage extends editor.EditPage {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new PanZoomViewer(inflater.getContext());
    }

    /** The page's viewer, which the slim room's panel takes as its viewer (ShapeBaseFragment.initViews). */
    @Override
    public Collection<WeakReference<PageCallback>> getCallbacks() {
        return Collections.singletonList(new WeakReference<>(getViewer()));
    }

    /** The page's viewer; null before the page is created or after it is destroyed. */
    public ImageViewer getViewer() {
        return (ImageViewer) getView();
    }

    /** What the viewer shows now: the edited image's id, the shown image's size and scale. */
    public PageCallback.ViewerState showMasterGetViewerInfo() {
        final PageCallback.ViewerState state = new PageCallback.ViewerState();
        state.sessionId = StatusManager.getInstance().getImageId();
        final ImageViewer viewer = getViewer();
        if (viewer != null) {
            state.width = viewer.imageInfo.width;
            state.height = viewer.imageInfo.height;
            state.scaleX = viewer.imageInfo.transform.scale;
            state.scaleY = viewer.imageInfo.transform.scale;
        }
        return state;
    }
}
