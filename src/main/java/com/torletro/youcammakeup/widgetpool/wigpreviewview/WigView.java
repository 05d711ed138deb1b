package com.torletro.youcammakeup.widgetpool.wigpreviewview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;

import zenvoria.WigTransformHelper;

/**
 * The overlay over the photo while a wig is placed: it frames the wig's hit area (as
 * WigTransformHelper computes it) with a delete corner, runs the delete listener when that corner
 * is tapped, and hands every other touch to the panel's touch listener.
 */
public class WigView extends View {

    /** The wig panel's answer to the delete corner. */
    public interface OnDeleteClickListener {
        void onDelete();

        boolean canDelete();
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius;
    @Nullable
    private OnDeleteClickListener deleteListener;
    @Nullable
    private View.OnTouchListener touchListener;
    @Nullable
    private GLPanZoomView panZoomView;
    private boolean frameShown;

    public WigView(Context context) {
        this(context, null);
    }

    public WigView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        deleteRadius = 12 * density;
    }

    public void setOnDeleteClickListener(@Nullable OnDeleteClickListener listener) {
        deleteListener = listener;
    }

    public void setWigViewOnTouchListener(@Nullable View.OnTouchListener listener) {
        touchListener = listener;
    }

    /** The photo viewer under this overlay; redraws go to it as well. */
    public void setGlPanZoomView(@Nullable GLPanZoomView view) {
        panZoomView = view;
    }

    public void redraw() {
        invalidate();
        if (panZoomView != null) {
            panZoomView.refresh();
        }
    }

    public void onTouchDown(GLImageView.ViewInfo info) {
        frameShown = true;
        invalidate();
    }

    public void onTouchUp(GLImageView.ViewInfo info) {
        invalidate();
    }

    public void onDoubleTap() {
        redraw();
    }

    /** The wig is placed: the frame and its delete corner go away. */
    public void finish() {
        frameShown = false;
        invalidate();
    }

    public void release() {
        deleteListener = null;
        touchListener = null;
        panZoomView = null;
        finish();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final WigTransformHelper helper = WigTransformHelper.getInstance();
        if (!frameShown || !helper.isActive()) {
            return;
        }
        final RectF area = helper.computeHitArea(0f, 0f);
        canvas.save();
        canvas.rotate((float) helper.getAngle(), area.centerX(), area.centerY());
        canvas.drawRect(area, framePaint);
        if (deleteListener != null && deleteListener.canDelete()) {
            canvas.drawCircle(area.right, area.top, deleteRadius, deletePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnDeleteCorner(event.getX(), event.getY())) {
            deleteListener.onDelete();
            return true;
        }
        return touchListener != null && touchListener.onTouch(this, event);
    }

    private boolean isOnDeleteCorner(float x, float y) {
        if (!frameShown || deleteListener == null || !deleteListener.canDelete()) {
            return false;
        }
        final WigTransformHelper helper = WigTransformHelper.getInstance();
        final RectF area = helper.computeHitArea(0f, 0f);
        // The corner is drawn on the rotated frame, so the touch is turned back by the same angle.
        final double radians = Math.toRadians(-helper.getAngle());
        final float dx = x - area.centerX();
        final float dy = y - area.centerY();
        final float localX = (float) (dx * Math.cos(radians) - dy * Math.sin(radians)) + area.centerX();
        final float localY = (float) (dx * Math.sin(radians) + dy * Math.cos(radians)) + area.centerY();
        final float cx = localX - area.right;
        final float cy = localY - area.top;
        return cx * cx + cy * cy <= deleteRadius * deleteRadius;
    }
}
