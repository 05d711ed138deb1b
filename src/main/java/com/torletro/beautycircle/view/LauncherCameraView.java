package com.torletro.beautycircle.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;

/**
 * The layer over the web shop page that holds the camera's live notice and hands the touches that
 * land on the camera to it: on the full-screen camera's focus area, or on the floating (pip)
 * camera window. Touches elsewhere go on to the page below.
 */
public class LauncherCameraView extends FrameLayout {

    @Nullable
    private View touchReferenceView;
    @Nullable
    private View focusArea;
    private final Rect hitRect = new Rect();
    private final int[] location = new int[2];
    private boolean forwarding;

    public LauncherCameraView(Context context) {
        super(context);
    }

    public LauncherCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The full-screen camera's focus area (the first touch reference), the camera panel (whose
     * floating window the screen makes the reference in pip), and the page's product area, which
     * keeps its own touches.
     */
    public void setup(@Nullable View fullScreenFocusArea, @Nullable DraggableLivePanel cameraPanel, @Nullable View focusArea) {
        this.focusArea = focusArea;
        setTouchReferenceView(fullScreenFocusArea);
    }

    /** The view that now takes the camera's touches. */
    public void setTouchReferenceView(@Nullable View view) {
        this.touchReferenceView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            forwarding = touchReferenceView != null && touchReferenceView.isShown()
                    && contains(touchReferenceView, event) && !(focusArea != null && focusArea.isShown() && contains(focusArea, event));
        }
        if (forwarding && touchReferenceView != null) {
            MotionEvent copy = MotionEvent.obtain(event);
            touchReferenceView.getLocationOnScreen(location);
            copy.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
            boolean handled = touchReferenceView.dispatchTouchEvent(copy);
            copy.recycle();
            return handled;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean contains(View view, MotionEvent event) {
        view.getLocationOnScreen(location);
        hitRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return hitRect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
