/*
 * Draws a draggable vertical divider with a handle over the camera preview and passes its
 * horizontal position, as a fraction of the view width, to a CLMakeupLiveFilter that renders the
 * before/after split. attachFilter loads both bitmaps and centres the divider at 0.5; show turns
 * on the filter's compare mode, lays out the rectangles and makes the view visible, and hide turns
 * compare mode off. Dragging is handled by a listener installed through super, while the public
 * touch and background setters throw. release drops the filter and recycles the bitmaps, after
 * which onDraw draws nothing.
 */
package com.torletro.youcammakeup.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.ResourceUtils;

/**
 * Provides UI overlay for before/after comparison in Camera Mode.<br/>
 * Needs to call {@link #attachFilter(CLMakeupLiveFilter)} once before can use it.
 */
@SuppressWarnings("DuplicateStringLiteralInspection")
public final class CameraCompareView extends View {

    /**
     * Computed once at class load; serves as the width whenever the view has not been laid out
     * yet.
     */
    public static final int screenWidth = ResourceUtils.getScreenWidth();
    /**
     * Used by show when the caller passes zero or a negative width: the screen height minus two
     * dimension resources.
     */
    public static final int defaultCompareWidth
            = ResourceUtils.getScreenHeight()
            - ResourceUtils.getDimensionPixels(R.dimen.t80dp)
            - ResourceUtils.getDimensionPixels(R.dimen.t39dp);
    /**
     * Extra horizontal slop added on both sides of the divider and handle rectangles for hit
     * testing.
     */
    public static final int touchPadding = ResourceUtils.getDimensionPixels(R.dimen.t7dp);
    /**
     * Minimum pixel distance of the divider from either edge; computeTouchScale turns it into a
     * fraction of the width.
     */
    public static final int handleOffset = ResourceUtils.getDimensionPixels(R.dimen.t16dp);

    public final Paint dividerPaint = ImageUtils2.createPaint();
    public final RectF dividerRect = new RectF();
    public final RectF dividerTouchRect = new RectF();
    public final RectF handleRect = new RectF();
    public final RectF handleTouchRect = new RectF();
    public CLMakeupLiveFilter filter;
    public Bitmap dividerBitmap;
    public Bitmap handleBitmap;
    /**
     * Fraction of the view width, 0 to 1, at which the divider and handle are centred.
     */
    public float dividerPosition;

    public boolean dividerEverDragged;
    public boolean compareVisible;
    public int compareWidth;
    /**
     * handleOffset as a fraction of the width; drags are clamped to [touchScale, 1 - touchScale].
     */
    public float touchScale;
    /**
     * Parent-space y of the divider's bottom end; -1 until setBottomY is called.
     */
    public float bottomY = -1f;
    public boolean bottomAligned;
    /**
     * Subtracted from bottomY only when bottomAligned is true.
     */
    public float bottomOffset = 0;

    @SuppressWarnings("unused")
    public CameraCompareView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No-op without an attached filter, for example after release.
     */
    private void setCompareSeparatorPosition(final @FloatRange float value) {
        if (filter != null) {
            filter.setCompareSeparatorPosition(value);
        }
    }

    public final Bitmap loadDividerBitmap() {
        final Resources res = getResources();
        return BitmapFactory.decodeResource(res, R.drawable.div_cam_compare);
    }

    /**
     * Composites the icon centred on the background into a new bitmap and recycles both sources; a
     * 60 px background with a 24 px icon puts the icon at offset 18.
     */
    public final Bitmap createHandleBitmap() {
        final Resources res = getResources();
        final Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.bg_abline);
        final Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.icon_abline);
        final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        final Canvas canvas = new Canvas(result);
        final Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap, matrix, null);
        bitmap.recycle();
        canvas.drawBitmap(
                icon,
                (bitmap.getWidth() - icon.getWidth()) / 2F,
                (bitmap.getHeight() - icon.getHeight()) / 2F,
                new Paint());
        icon.recycle();
        return result;
    }

    /**
     * A null source rectangle draws each whole bitmap scaled into its target rectangle.
     */
    public final void drawCompare(final Canvas canvas) {
        canvas.drawBitmap(dividerBitmap, null, dividerRect, dividerPaint);
        canvas.drawBitmap(handleBitmap, null, handleRect, dividerPaint);
    }

    /**
     * Resets the compare offset to 0 each time compare mode is switched.
     */
    public final void updateFilterState(final boolean enabled) {
        if (filter != null) {
            filter.setCompareOffset(0f);
            filter.setCompareEnabled(enabled);
        }
    }

    /**
     * updateRects reads the current width and both bitmaps, and touchScale is recomputed because
     * the width may have changed since the last show.
     */
    public void show(final int compareWidth, final boolean bottomAligned) {
        this.compareWidth = (compareWidth > 0) ? compareWidth : defaultCompareWidth;
        this.bottomAligned = bottomAligned;
        updateFilterState(true);
        updateRects();
        computeTouchScale();
        compareVisible = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void attachFilter(final CLMakeupLiveFilter filter) {
        this.filter = filter;
        // Decode failures are only logged; the bitmaps then stay null and onDraw skips drawing.
        try {
            dividerBitmap = loadDividerBitmap();
            handleBitmap = createHandleBitmap();
        } catch (Throwable e) {
            Log.d("CameraCompareView", "", e);
        }
        // Starts centred and pushes 0.5 to the filter.
        setDividerPosition(0.5F);
        setupTouch();
    }

    /**
     * A touch counts if it lands on either the divider strip or the handle box, both widened by
     * touchPadding.
     */
    public final boolean isTouchingDivider(final float x, final float y) {
        return dividerTouchRect.contains(x, y) || handleTouchRect.contains(x, y);
    }

    /**
     * Leaves the rectangles and position as they are, so a later show resumes at the same divider
     * position.
     */
    public void hide() {
        updateFilterState(false);
        compareVisible = false;
        setVisibility(View.INVISIBLE);
    }

    public void release() {
        filter = null;
        if (dividerBitmap != null) {
            dividerBitmap.recycle();
            dividerBitmap = null;
        }
        if (handleBitmap != null) {
            handleBitmap.recycle();
            handleBitmap = null;
        }
    }

    /**
     * Height simplifies to bottomY - (bottomAligned ? bottomOffset : 0) - getY(): with getY 100,
     * bottomY 900 and offset 50, the divider spans 750 px. Both rectangles are centred on width *
     * dividerPosition, so a 4 px divider at 0.5 on 1080 px spans 538 to 542, and the handle's top
     * sits at half the divider height.
     */
    public final void updateRects() {
        float heightScale = getHeight() + getY() - (bottomY - (bottomAligned ? bottomOffset : 0));
        heightScale = getHeight()-heightScale;
        final float width = (getWidth() > 0) ? getWidth() : screenWidth;
        final float dividerWidth = dividerBitmap.getWidth();
        final float dividerLeft = width * dividerPosition - dividerWidth * 0.5F;
        dividerRect.set(dividerLeft, 0, dividerLeft + dividerWidth, heightScale);
        dividerTouchRect.set(dividerRect.left-touchPadding, dividerRect.top, dividerRect.right+touchPadding, dividerRect.bottom);

        final float handleWidth = handleBitmap.getWidth();
        final float handleHeight = handleBitmap.getHeight();
        final float handleLeft = width * dividerPosition - handleWidth * 0.5F;


        handleRect.set(handleLeft, heightScale / 2, handleLeft + handleWidth, heightScale / 2 + handleHeight);
        handleTouchRect.set(handleRect.left-touchPadding, handleRect.top, handleRect.right + touchPadding, handleRect.bottom);
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Bitmaps.isValid guards against null or recycled bitmaps after a failed load or release.
        if (compareVisible && Bitmaps.isValid(dividerBitmap) && Bitmaps.isValid(handleBitmap)) {
            drawCompare(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouch() {
        // Goes through super because this class's setOnTouchListener override throws.
        super.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state captured on ACTION_DOWN.
            public boolean dragging;
            public float startX, startPosition;// position: [0.0, 1.0]

            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (!compareVisible) {
                    return false;
                }
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The gesture is consumed only if it starts on the divider or handle;
                        // returning false lets the rest of the gesture go elsewhere.
                        dragging = isTouchingDivider(motionEvent.getX(), motionEvent.getY());
                        if (dragging) {
                            startX = motionEvent.getX();
                            startPosition = dividerPosition;
                        }
                        return dragging;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            // Converts finger travel into a fraction: width 1000, start 0.5 and a
                            // 200 px move give 0.7.
                            float position = startPosition + (motionEvent.getX() - startX) / (float)CameraCompareView.this.getWidth();
                            position = Math.min(1 - touchScale, Math.max(touchScale, position));
                            // Positions of 0.88 or more are consumed without moving, so the
                            // divider stays at the last accepted position; a clamped 0.9 is
                            // ignored.
                            if (position >= 0.88f)
                                return true;
                            setDividerPosition(position);
                            updateRects();
                            setDividerEverDragged(true);
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Falls back to screenWidth before layout; 48 px on a 1080 px width gives about 0.044.
     */
    public final void computeTouchScale() {
        touchScale = getWidth() > 0 ? ((float) handleOffset / (float) getWidth()) : ((float) handleOffset / (float) screenWidth);
    }

    public void setBottomY(float bottomY) {
        this.bottomY = bottomY;
    }

    /**
     * Each background setter throws UnsupportedOperationException, so the view cannot be given a
     * background.
     */
    @Override
    public void setBackgroundDrawable(final Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(@DrawableRes final int resid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackground(@SuppressWarnings("NullableProblems") final Drawable background) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws so callers cannot replace the drag listener installed by setupTouch.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener listener) {
        throw new UnsupportedOperationException();
    }

    public void setDividerEverDragged(boolean dividerEverDragged) {
        this.dividerEverDragged = dividerEverDragged;
    }

    /**
     * Stores the position, forwards it to the filter and redraws, but does not move the
     * rectangles; the drag handler calls updateRects afterwards.
     */
    public void setDividerPosition(final @FloatRange float dividerPosition) {
        this.dividerPosition = dividerPosition;
        setCompareSeparatorPosition(this.dividerPosition);
        invalidate();
    }
}
