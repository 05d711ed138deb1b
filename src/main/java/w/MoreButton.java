package w;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.camera.CameraViewBase;

/**
 * The "more" button of a live-camera panel: a more icon with a small red dot in its top right
 * corner that marks something new. The panel sets its click listener.
 */
public class MoreButton extends FrameLayout {
    public final CameraViewBase cameraController;
    private final View redDot;

    public MoreButton(@NonNull Activity activity, CameraViewBase cameraController) {
        super(activity);
        this.cameraController = cameraController;
        final ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.btn_ymk_more_dots_dark);
        icon.setDuplicateParentStateEnabled(true);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        redDot = new View(activity);
        redDot.setBackgroundResource(R.drawable.bc_red_dot);
        redDot.setVisibility(View.GONE);
        final int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        addView(redDot, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
