package com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * The feature-point sample panel: holds the face guide, hides it while the user compares with the
 * original photo, and, with block motion on, keeps touches from reaching the photo beneath it.
 */
public class FPSampleController extends FrameLayout {
    public FeaturePointGuideView guideView;
    public boolean comparing;
    public boolean shownBeforeCompare;
    public boolean blockMotion;
    public boolean guideHidden;

    public FPSampleController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideView = findViewById(R.id.featurePointGuideView);
        if (guideView != null) {
            guideView.setController(this);
        }
    }

    public void enable() {
        setEnabled(true);
        show();
    }

    public void disable() {
        setEnabled(false);
        hide();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /** Hides the panel while the original photo is shown; stopCompare brings it back if it was shown. */
    public void startCompare() {
        if (comparing) {
            return;
        }
        comparing = true;
        shownBeforeCompare = isVisible();
        if (shownBeforeCompare) {
            hide();
        }
    }

    public void stopCompare() {
        if (!comparing) {
            return;
        }
        comparing = false;
        if (shownBeforeCompare) {
            show();
        }
    }

    public void setBlockMotion(boolean blockMotion) {
        this.blockMotion = blockMotion;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return blockMotion || super.onTouchEvent(event);
    }

    /** Called by the guide once it has slid out of sight. */
    public void onGuideHidden() {
        guideHidden = true;
    }

    /** Clears the sampled focus and brings a hidden guide back. */
    public void clear() {
        if (guideView == null) {
            return;
        }
        guideView.resetFocus();
        if (guideHidden) {
            guideHidden = false;
            guideView.setVisibility(VISIBLE);
        }
    }
}
