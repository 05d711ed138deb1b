package viewer;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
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

    /** The watermark over an unpaid premium result (the beard room's), laid over the viewer when first shown. */
    private TextView watermark;
    private View.OnClickListener watermarkClickListener;

    public void showWatermark() {
        if (watermark == null) {
            watermark = new TextView(requireContext());
            watermark.setText(R.string.app_name);
            ((ViewGroup) requireView().getParent()).addView(watermark, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        watermark.setOnClickListener(watermarkClickListener);
        watermark.setVisibility(View.VISIBLE);
    }

    public void hideWatermark() {
        if (watermark != null) {
            watermark.setVisibility(View.GONE);
        }
    }

    /** What a tap on the watermark does (the beard room opens the store); null for nothing. */
    public void setWatermarkClickListener(View.OnClickListener listener) {
        watermarkClickListener = listener;
        if (watermark != null) {
            watermark.setOnClickListener(listener);
        }
    }

    /** How opaque the viewer draws the room's result, 0 to 255. */
    public void setMaskAlpha(int alpha) {
        getViewer().setAlpha(alpha / 255f);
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
