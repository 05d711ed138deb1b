// Stand-in for the Beauty Circle live host's draggable live panel (the live-streaming host is not rebuilt): a plain frame that holds its top and bottom fragments, keeps its settings, moves, expands and hands on taps.
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DraggableLivePanel extends FrameLayout {

    /** The tag of the fragments a panel holds. */
    private static final String TAG = "DraggableLivePanel";

    /** Told when an expand has finished. */
    public interface AnimationCompleteCallback {
        void onAnimationComplete();
    }

    @Nullable
    private AnimationCompleteCallback animationCompleteCallback;
    @Nullable
    private GestureDetector gestureDetector;
    private boolean pipEnabled = true;
    /** The floating window's size against the full panel. */
    private float xScaleRatio = 1f;
    private float yScaleRatio = 1f;
    /** The panel's own layout, its top (camera) and bottom fragments, and the top view's settings. */
    private int layoutId;
    @Nullable
    private FragmentManager fragmentManager;
    @Nullable
    private Fragment topFragment;
    @Nullable
    private Fragment bottomFragment;
    private int topViewHeight;
    private boolean topFragmentResize;
    private boolean scalingAnimationEnabled;
    private int topFragmentMarginBottom;
    private int topFragmentMarginRight;
    private boolean viewReady;

    public DraggableLivePanel(Context context) {
        super(context);
    }

    public DraggableLivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationCompleteCallback(@Nullable AnimationCompleteCallback callback) {
        this.animationCompleteCallback = callback;
    }

    public void setGestureDetector(@Nullable GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setPipEnabled(boolean enabled) {
        this.pipEnabled = enabled;
    }

    public float getXScaleRatio() {
        return xScaleRatio;
    }

    public float getYScaleRatio() {
        return yScaleRatio;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment topFragment) {
        this.topFragment = topFragment;
    }

    public void setBottomFragment(Fragment bottomFragment) {
        this.bottomFragment = bottomFragment;
    }

    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
    }

    public void setTopFragmentResize(boolean resize) {
        this.topFragmentResize = resize;
    }

    public void setEnableScalingAnimation(boolean enabled) {
        this.scalingAnimationEnabled = enabled;
    }

    public void setTopFragmentMarginBottom(int margin) {
        this.topFragmentMarginBottom = margin;
    }

    public void setTopFragmentMarginRight(int margin) {
        this.topFragmentMarginRight = margin;
    }

    /** Puts the panel's layout in it, then its top and bottom fragments over it; the panel is ready from then on. */
    public void initializeView() {
        if (layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
        if (fragmentManager != null && topFragment != null) {
            // A restored screen's manager brings back the last panel's fragments, whose frames are gone: they go.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment old : fragmentManager.getFragments()) {
                if (TAG.equals(old.getTag())) {
                    transaction.remove(old);
                }
            }
            transaction.add(addContainer(), topFragment, TAG);
            if (bottomFragment != null) {
                transaction.add(addContainer(), bottomFragment, TAG);
            }
            transaction.commit();
        }
        viewReady = true;
    }

    /** A frame of the panel's size that holds one of its fragments. */
    private int addContainer() {
        FrameLayout container = new FrameLayout(getContext());
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return container.getId();
    }

    public boolean isViewReady() {
        return viewReady;
    }

    /** The view the user drags: the panel itself. */
    public View getDraggedView() {
        return this;
    }

    public boolean isDisplacedHorizontally() {
        return getX() != 0f;
    }

    public boolean isDisplacedVertically() {
        return getY() != 0f;
    }

    public boolean isDisplaced() {
        return isDisplacedHorizontally() || isDisplacedVertically();
    }

    /** Whether the panel is still moving to its place: it never animates here. */
    public boolean isSettling() {
        return false;
    }

    /** Back to its resting place. */
    public void resetPosition() {
        moveTo(0, 0);
    }

    /** Places the panel's top-left corner at the given point of its parent. */
    public void moveTo(int x, int y) {
        setX(x);
        setY(y);
    }

    /** Fills its place again (no animation here), then tells the callback. */
    public void expand() {
        setX(0f);
        setY(0f);
        setVisibility(VISIBLE);
        if (animationCompleteCallback != null) {
            animationCompleteCallback.onAnimationComplete();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
