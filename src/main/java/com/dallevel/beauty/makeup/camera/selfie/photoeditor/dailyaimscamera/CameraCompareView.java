/*
 * Draws a draggable vertical compare divider over the camera preview and keeps a live filter's
 * compare separator at the same fraction of the width. setup builds the two bitmaps (a thin line,
 * built or loaded depending on a preference, and a handle made from a background with a centered
 * icon), centers the divider and installs the touch listener. show turns on the filter's compare
 * mode, computes the rectangles and starts drawing, and hide turns both off. A drag that starts
 * inside either padded touch area moves the divider, clamps it away from the edges and lays both
 * rectangles out again. release recycles the bitmaps.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.Paints;

public final class CameraCompareView extends View {
    private static final int DEFAULT_WIDTH = ColorResolver.getScreenWidth();
    /**
     * Fallback area height used by show when it gets a height of zero or less: the screen height
     * minus two fixed dimensions.
     */
    private static final int DEFAULT_POSITION = ColorResolver.getScreenHeight() - ColorResolver.getDimensionPixelSize(R.dimen.t80dp) - ColorResolver.getDimensionPixelSize(R.dimen.t39dp);
    private static final int RECT_PADDING = ColorResolver.getDimensionPixelSize(R.dimen.t7dp);
    private static final int EDGE_MARGIN = ColorResolver.getDimensionPixelSize(R.dimen.t16dp);

    /**
     * Fraction of the view width, 0.5 being the center; it is passed to the filter unchanged.
     */
    private float dividerPosition;
    /**
     * View-local Y set by setBottomY; while it stays 0 or below, layout ignores it.
     */
    private float bottomY;
    private int areaHeight;
    private boolean hasBottomBar;
    @Nullable
    private CLMakeupLiveFilter liveFilter;
    private boolean showing;
    private final Paint paint = Paints.create();
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private final RectF leftRect = new RectF();
    private final RectF leftTouchRect = new RectF();
    private final RectF rightRect = new RectF();
    private final RectF rightTouchRect = new RectF();
    /**
     * EDGE_MARGIN as a fraction of the width; a drag keeps the divider within [edgeRatio, 1 -
     * edgeRatio].
     */
    private float edgeRatio;
    /**
     * Set to true by the first drag move; only the public setter sets it back.
     */
    private boolean dividerEverDragged;

    public CameraCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraCompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before show, because layout reads both bitmaps' sizes; if building them throws, the
     * error is only logged, and onDraw draws nothing while either bitmap is invalid.
     */
    void setup(@Nullable CLMakeupLiveFilter filter) {
        liveFilter = filter;

        try {
            leftBitmap = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ? createDivider() : loadDivider();
            rightBitmap = createBackground();
        } catch (Throwable e) {
            Log.d("CameraCompareView", "", e);
        }

        setDividerPosition(0.5f);
        setupTouch();
    }

    private Bitmap createDivider() {
        int width = ColorResolver.getDimensionPixelSize(R.dimen.t3dp);
        final Bitmap bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(0, 0, width, 1, paint);

        return bitmap;
    }

    private Bitmap loadDivider() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.div_cam_compare);
    }

    private Bitmap createBackground() {
        final Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_abline);
        final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_abline);
        // The result takes the background's size and config, so the handle is exactly as large as
        // the background image.
        final Bitmap dest = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
        final Canvas canvas = new Canvas(dest);

        canvas.drawBitmap(bg, new Matrix(), null);
        bg.recycle();

        // Centers the icon with integer division, e.g. a 60x60 background and a 24x24 icon give an
        // offset of 18,18.
        canvas.drawBitmap(icon, (bg.getWidth() - icon.getWidth()) / 2, (bg.getHeight() - icon.getHeight()) / 2, new Paint());
        icon.recycle();

        return dest;
    }

    private void updateEdgeRatio() {
        // Falls back to the screen width before the view has been measured.
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        // E.g. a 48px margin on a 1080px width gives about 0.044, so the divider stays between
        // about 4.4% and 95.6%.
        edgeRatio = (float)EDGE_MARGIN / (float)width;
    }

    void setBottomY(float y) {
        int[] location = new int[2];
        // Converts a screen Y into view-local Y by subtracting the view's top on screen, e.g. 1800
        // - 200 = 1600.
        getLocationOnScreen(location);
        bottomY = y - location[1];
    }

    /**
     * Dropping the filter makes later show and hide calls leave the filter alone, and after the
     * bitmaps are recycled onDraw skips drawing.
     */
    void release() {
        liveFilter = null;
        if (null != leftBitmap) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (null != rightBitmap) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
    }

    /**
     * Does not clamp and does not lay the rectangles out again; the drag path calls layout right
     * after this.
     */
    public void setDividerPosition(float position) {
        dividerPosition = position;
        setCompareSeparatorPosition(dividerPosition);
        invalidate();
    }

    public void show(int areaHeight, boolean hasBottomBar) {
        this.areaHeight = areaHeight <= 0 ? DEFAULT_POSITION : areaHeight;
        this.hasBottomBar = hasBottomBar;
        // Resets the compare offset to 0 before enabling compare mode, then the rectangles are
        // laid out for the current position.
        setFilterEnabled(true);
        layout();
        updateEdgeRatio();

        showing = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setFilterEnabled(false);
        showing = false;
        setVisibility(GONE);
    }

    private void layout() {
        float width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        // The bottom Y limits the height only when it lies inside the area.
        float height = bottomY > 0 && areaHeight >= bottomY ? bottomY : areaHeight;

        // The divider rectangle's width comes from the bitmap, while its height comes from the
        // area.
        float dividerWidth = leftBitmap.getWidth();
        if (hasBottomBar) {
            // Leaves room for the bottom bar; the height of that room depends on the same
            // preference as the divider choice.
            height -= ColorResolver.getDimensionPixelSize(QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ? R.dimen.t80dp : R.dimen.t95dp);
        }

        // Centers the divider on the position, e.g. width 1080, position 0.5 and a 6px bitmap give
        // left 537 and right 543.
        float leftDividerLeft = width * dividerPosition - dividerWidth * 0.5f;
        leftRect.set(leftDividerLeft, 0, leftDividerLeft + dividerWidth, height);
        // The touch area is RECT_PADDING wider on each side than the drawn line, with the same
        // vertical span.
        leftTouchRect.set(leftRect.left - RECT_PADDING, leftRect.top, leftRect.right + RECT_PADDING, leftRect.bottom);

        float abWidth = rightBitmap.getWidth();
        float abHeight = rightBitmap.getHeight();
        float abDividerLeft = width * dividerPosition - abWidth * 0.5f;
        // The handle's top edge sits at half the height, so the handle hangs below the middle
        // rather than being centered on it.
        rightRect.set(abDividerLeft, height / 2f, abDividerLeft + abWidth, height / 2f + abHeight);
        rightTouchRect.set(rightRect.left - RECT_PADDING, rightRect.top, rightRect.right + RECT_PADDING, rightRect.bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showing && Bitmaps.isValid(leftBitmap) && Bitmaps.isValid(rightBitmap)) {
            drawImages(canvas);
        }
    }

    private void drawImages(Canvas canvas) {
        canvas.drawBitmap(leftBitmap, null, leftRect, paint);
        canvas.drawBitmap(rightBitmap, null, rightRect, paint);
    }

    private void setFilterEnabled(boolean enabled) {
        if (null != liveFilter) {
            liveFilter.setCompareOffset(0);
            liveFilter.setCompareEnabled(enabled);
        }
    }

    private void setCompareSeparatorPosition(float position) {
        if (null != liveFilter) {
            liveFilter.setCompareSeparatorPosition(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouch() {
        // Goes through super because this class's own setOnTouchListener throws.
        super.setOnTouchListener(new OnTouchListener() {
            private boolean dragging;
            private float downX;
            private float startPosition;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While hidden, every touch passes through to the views below.
                if (!showing) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down event outside both touch areas returns false, so this view
                        // receives no further events of that gesture.
                        if (hitTest(event.getX(), event.getY())) {
                            dragging = true;
                            downX = event.getX();
                            startPosition = dividerPosition;
                            return true;
                        }

                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            float x = event.getX();
                            float offset = x - downX;
                            // Offset from the down point as a fraction of the width, e.g. 108px on
                            // 1080px moves the divider from 0.5 to 0.6.
                            float positionOffset = offset / getWidth();
                            float newPosition = startPosition + positionOffset;

                            setDividerPosition(Math.min(1 - edgeRatio, Math.max(edgeRatio, newPosition)));
                            // Moves both rectangles to the new position; setDividerPosition alone
                            // only redraws them.
                            layout();
                            setDividerEverDragged(true);
                            return true;
                        }
                }
                // Up, cancel and other events return false, and dragging stays as it is until the
                // next down event.
                return false;
            }
        });
    }

    private boolean hitTest(float x, float y) {
        return leftTouchRect.contains(x, y) || rightTouchRect.contains(x, y);
    }

    /**
     * Background and touch-listener setters throw, so only the listener installed in setupTouch
     * can handle touches.
     */
    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        throw new UnsupportedOperationException();
    }
    public boolean isDividerEverDragged() {
        return dividerEverDragged;
    }

    public void setDividerEverDragged(boolean dividerEverDragged) {
        this.dividerEverDragged = dividerEverDragged;
    }
}
