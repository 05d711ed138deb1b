/*
 * Draws a draggable vertical divider with a handle over a GLPanZoomView and keeps that view's
 * divider position in step with it. The position is stored as a fraction of the view width.
 * setDividerPosition sends it to the pan-zoom view, and updateRects turns it into line, handle and
 * widened touch rectangles. setPanZoomView must come before loadBitmaps, which decodes the images,
 * applies the starting position, lays out the rectangles and installs the touch listener. Dragging
 * and drawing both depend on the enabled flag, which hide and reset clear.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.ResourceUtils;

public class CompareLineView extends View {
    public static final int screenMetric = ResourceUtils.getScreenWidth();
    /**
     * Extra horizontal margin in pixels, added on each side of the line and of the handle to form
     * their touch rectangles, so a touch slightly beside the thin line still starts a drag.
     */
    public static final int linePadding = ResourceUtils.getDimensionPixels(R.dimen.t7dp);
    public static final int handlePadding = ResourceUtils.getDimensionPixels(R.dimen.t16dp);
    public final Paint linePaint = ImageUtils2.createPaint();
    /**
     * Pixel rectangles rebuilt by updateRects: the drawn line and handle, and the wider touch
     * areas that isInTouchArea tests.
     */
    public final RectF lineRect = new RectF(), lineTouchRect = new RectF(),
            handleRect = new RectF(), handleTouchRect = new RectF();
    public GLPanZoomView panZoomView;
    public Bitmap lineBitmap, handleBitmap;
    /**
     * Divider location as a fraction of the view width, where 0.5 is the centre; updateRects
     * converts it to pixels, and the pan-zoom view receives the same fraction.
     */
    public float dividerPosition = 0.5f;
    public boolean enabled = false;
    /**
     * Margin kept from both edges while dragging: the position is clamped to [minPosition, 1 -
     * minPosition], which is [0, 1] at the default of 0.
     */
    public float minPosition;

    public CompareLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanZoomView(GLPanZoomView panZoomView) {
        this.panZoomView = panZoomView;
    }

    /**
     * Pushes the fraction to the pan-zoom view and redraws both views; panZoomView must already be
     * set through setPanZoomView, otherwise this call throws a NullPointerException.
     */
    private void setDividerPosition(@FloatRange float value) {
        this.dividerPosition = value;
        panZoomView.setCompareDividerPosition(value);
        panZoomView.refresh();
        invalidate();
    }

    public final Bitmap loadLineBitmap() {
        return BitmapFactory.decodeResource(getResources(),
                R.drawable.div_cam_compare);
    }

    /**
     * Returns the stored width fraction, not a pixel coordinate.
     */
    public float getDividerScreenPosition() {
        return dividerPosition;
    }

    /**
     * Builds the handle image by drawing the background at full size onto a new bitmap of the same
     * size and config, then drawing the icon centred on it; for a 100 px background and a 60 px
     * icon the offset is (100 - 60) / 2 = 20 px on each axis.
     */
    public final Bitmap createHandleBitmap() {
        final Bitmap backgroundBitmap =
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_abline),
                iconBitmap =
                        BitmapFactory.decodeResource(getResources(), R.drawable.icon_abline);
        final Bitmap combineBitmap =
                Bitmap.createBitmap(
                        backgroundBitmap.getWidth(),
                        backgroundBitmap.getHeight(),
                        backgroundBitmap.getConfig()
                );
        Canvas canvas = new Canvas(combineBitmap);
        canvas.drawBitmap(backgroundBitmap, new Matrix(), null);
        backgroundBitmap.recycle();
        canvas.drawBitmap(
                iconBitmap,
                (backgroundBitmap.getWidth() - iconBitmap.getWidth()) / 2f,
                (backgroundBitmap.getHeight() - iconBitmap.getHeight()) / 2f,
                new Paint()
        );
        iconBitmap.recycle();
        return combineBitmap;
    }

    /**
     * The line is a filled rectangle in linePaint's colour and is not drawn from lineBitmap; only
     * the handle uses a bitmap, stretched into handleRect.
     */
    public final void drawDivider(Canvas canvas) {
        canvas.drawRect(lineRect, linePaint);
        canvas.drawBitmap(handleBitmap, null, handleRect, linePaint);
    }

    public void loadBitmaps() {
        // A decode failure is only logged, so the rest of the setup still runs; onDraw then skips
        // drawing because the bitmaps are not valid.
        try {
            lineBitmap = loadLineBitmap();
            handleBitmap = createHandleBitmap();
        } catch (Throwable t) {
            Log.d("CompareLineView", "", t);
        }
        linePaint.setColor(Color.WHITE);
        setDividerPosition(dividerPosition);
        updateRects();
        setupTouchListener();
    }

    public final boolean isInTouchArea(float x, float y) {
        return lineTouchRect.contains(x, y) || handleTouchRect.contains(x, y);
    }

    public void hide() {
        enabled = false;
        setVisibility(INVISIBLE);
    }

    /** The compare line back to its start when compare mode ends: the divider in the middle, hidden. */
    public void reset() {
        setDividerPosition(0.5f);
        hide();
    }

    /**
     * Recomputes all four rectangles from the current size and dividerPosition. For example, width
     * 1000, position 0.5 and a 4 px line give a line from x 498 to 502 over the full height.
     * Before layout the size is 0 and every rectangle collapses, which onSizeChanged later
     * corrects.
     */
    public final void updateRects() {
        final float width = getWidth(),
                height = getHeight();
        float lineWidth = ResourceUtils.getDimensionPixels(R.dimen.t4dp);
        final float linePosition = dividerPosition * width - lineWidth * 0.5f;
        lineRect.set(
                linePosition, 0,
                linePosition + lineWidth, height
        );
        lineTouchRect.set(
                lineRect.left - linePadding, lineRect.top,
                lineRect.right + linePadding, lineRect.bottom
        );

        float handleWidth = ResourceUtils.getDimensionPixels(R.dimen.t34dp),
                handleHeight = ResourceUtils.getDimensionPixels(R.dimen.t34dp);
        final float left = width * dividerPosition - handleWidth * 0.5f;
        // The handle's top edge sits at half the view height and it extends downward by its own
        // height, centred horizontally on the line.
        handleRect.set(left, height / 2f, left + handleWidth, height / 2f + handleHeight);

        // Widened horizontally only; the vertical extent matches the handle exactly.
        handleTouchRect.set(
                handleRect.left - linePadding, handleRect.top,
                handleRect.right + linePadding, handleRect.bottom
        );

        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener() {
        //noinspection ClickableViewAccessibility
        super.setOnTouchListener(new OnTouchListener() {
            public boolean dragging;
            public float startX;
            public float startDividerPosition;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While disabled the listener declines every event, so touches pass through to
                // views underneath.
                if (!isEnabledIn(CompareLineView.this)) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Returning true only when the press lands on the line or the handle
                        // claims the gesture, so the later MOVE events arrive here; otherwise the
                        // case falls to break and returns false.
                        dragging = isTouchOnDivider(CompareLineView.this, event.getX(), event.getY());
                        if (dragging) {
                            startX = event.getX();
                            startDividerPosition = dividerPositionOf(CompareLineView.this);
                            return true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            // The drag is measured from the press point, not the previous move,
                            // and converted to a width fraction. With width 1080, a start of 0.5
                            // and a 108 px move right, the result is 0.5 + 0.1 = 0.6, which is
                            // applied; a 432 px move gives 0.9, and that event is consumed without
                            // moving the divider.
                            final float deltaX = event.getX() - startX,
                                    width = getWidth();
                            final float dividerPosition = startDividerPosition + deltaX / width;
                            final float newDividerPosition = Math.min(1f - minPositionOf(CompareLineView.this), Math.max(minPositionOf(CompareLineView.this), dividerPosition));
                            if (newDividerPosition >= 0.88f) { // cannot move to 0.88f or beyond
                                return true;
                            }
                            setDividerOf(CompareLineView.this, newDividerPosition);
                            refreshLayoutOf(CompareLineView.this);
                            return true;
                        }
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangles depend on the view size, so they are rebuilt whenever layout changes it.
        updateRects();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn unless the view is enabled and both bitmaps decoded successfully.
        if (!enabled || !Bitmaps.isValid(lineBitmap) || !Bitmaps.isValid(handleBitmap)) {
            return;
        }
        drawDivider(canvas);
    }

    /**
     * Static accessors that the anonymous touch listener uses to read and change this view's
     * state.
     */
    public static boolean isEnabledIn(final CompareLineView view) {
        return view.enabled;
    }

    public static boolean isTouchOnDivider(final CompareLineView view, final float x, final float y) {
        return view.isInTouchArea(x, y);
    }

    public static float dividerPositionOf(final CompareLineView view) {
        return view.dividerPosition;
    }

    public static float minPositionOf(CompareLineView view) {
        return view.minPosition;
    }

    public static void setDividerOf(final CompareLineView view,
                              final float dividerPosition) {
        view.setDividerPosition(dividerPosition);
    }

    public static void refreshLayoutOf(final CompareLineView view) {
        view.updateRects();
    }
}
