/*
 * Shows a before/after comparison of two bitmaps as the view's background. A LayerDrawable holds
 * the after image, with the before image clipped on top, and the clip level follows a draggable
 * divider. Nothing happens until initialize runs, which loads the divider handle bitmap, installs
 * placeholder images and the drag listener; reset returns the view to that idle state. While
 * comparing, dragging moves the divider and onDraw paints the handle at the divider's x position.
 * The public background and touch-listener setters are blocked so callers cannot replace these.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.PaintUtils;

import ui.drawable.PlaceholderDrawable;

public final class SkinCareCompareView extends View {
    private Bitmap dividerBitmap;
    private Bitmap beforeBitmap;
    private Bitmap afterBitmap;
    private LayerDrawable compareLayers;
    private boolean compareEnabled;
    /**
     * Divider x as a fraction of the view width, kept in [0, 1]; 0.5 is the centre.
     */
    private float dividerPosition = 0.5f;
    /**
     * True before initialize and after reset; while set, the image setters, the compare level
     * update and the divider drawing in onDraw are skipped.
     */
    private boolean idle = true;

    public SkinCareCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCareCompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize() {
        // Repeated initialize calls do nothing until reset makes the view idle again.
        if (!idle) {
            return;
        }
        idle = false;

        // Decode failures are swallowed so initialization still installs the drawables and the
        // listener.
        try {
            dividerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_skincare_divider_n);
        } catch (Throwable ignore) {
        }

        setCompareDrawables(new PlaceholderDrawable(), new PlaceholderDrawable());
        setupTouchListener();
    }

    private void setCompareDrawables(Drawable before, Drawable after) {
        // The before image lies on top of the after image and is clipped from the left up to the divider.
        final ClipDrawable beforeDrawable = new ClipDrawable(before, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // Index 1 is the clipped before layer, which setBeforeDrawableLevel reads back by that
        // index.
        compareLayers = new LayerDrawable(new Drawable[]{after, beforeDrawable});
        setBackgroundDrawableInternal(compareLayers);
        // ClipDrawable levels run 0 to 10000, and 10000 shows the whole before image, so with
        // compare off the after layer is hidden. With compare on and dividerPosition 0.3 the level
        // is 3000, showing the before image on the left 30% of the width. Reapplying the level
        // here keeps the divider state when images are swapped.
        setBeforeDrawableLevel(compareEnabled ? (int) (10000 * dividerPosition) : 10000);
    }

    private void setBackgroundDrawableInternal(Drawable layers) {
        // super.setBackground can route through setBackgroundDrawable, which this class overrides
        // to throw; the catch then calls the superclass setBackgroundDrawable directly.
        try {
            super.setBackground(layers);
        } catch (UnsupportedOperationException e) {
            super.setBackgroundDrawable(layers);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // Registered through super because this class's own setOnTouchListener throws.
        super.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private float startDividerPosition;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (compareEnabled) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The drag is relative: the divider moves by the finger's horizontal
                            // offset from the down point, not to the finger's position.
                            downX = event.getX();
                            startDividerPosition = dividerPosition;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            final float dx = event.getX() - downX;
                            // Example: width 1000, start 0.5 and a finger moved 200 px right give
                            // 0.7, level 7000; dragging past either edge is clamped to 0 or 1.
                            dividerPosition = startDividerPosition + dx / getWidth();
                            dividerPosition = Math.min(1, Math.max(0, dividerPosition));
                            setBeforeDrawableLevel((int) (10000 * dividerPosition));
                            break;
                    }
                }
                // Consumes every event, even with compare off, so the gesture stays with this
                // listener.
                return true;
            }
        });
    }

    public void setBeforeImage(Bitmap before) {
        // A repeat of the same bitmap reference is ignored; otherwise both layers are rebuilt,
        // with a placeholder when no after image is set.
        if (idle || before == beforeBitmap) {
            return;
        }
        beforeBitmap = before;

        setCompareDrawables(new BitmapDrawable(getResources(), beforeBitmap),
                afterBitmap != null ? new BitmapDrawable(getResources(), afterBitmap) : new PlaceholderDrawable());
    }

    public void setAfterImage(Bitmap after) {
        if (idle || after == afterBitmap) {
            return;
        }
        afterBitmap = after;

        // Mirrors setBeforeImage, keeping the current before bitmap or a placeholder.
        setCompareDrawables(beforeBitmap != null ? new BitmapDrawable(getResources(), beforeBitmap) : new PlaceholderDrawable(),
                new BitmapDrawable(getResources(), afterBitmap));
    }

    private void setBeforeDrawableLevel(int level) {
        final ClipDrawable drawable = (ClipDrawable) compareLayers.getDrawable(1);
        drawable.setLevel(level);
        drawable.invalidateSelf();
    }

    public void enableCompare() {
        // The flag is stored even while idle so the next setCompareDrawables applies it; the
        // divider is recentred only once initialized.
        compareEnabled = true;
        if (idle) {
            return;
        }
        dividerPosition = 0.5f;
        setBeforeDrawableLevel((int) (10000 * dividerPosition));

    }

    public void disableCompare() {
        compareEnabled = false;
        if (idle) {
            return;
        }
        // Level 10000 lets the before image cover the full width.
        setBeforeDrawableLevel(10000);
    }

    public void reset() {
        idle = true;
        // Drops the background and bitmap references; initialize must run again before images are
        // accepted.
        setBackgroundDrawableInternal(null);
        dividerBitmap = null;
        beforeBitmap = null;
        afterBitmap = null;
    }

    private final Paint dividerPaint = PaintUtils.newPaint();
    private final RectF dividerRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        if (idle) {
            return;
        }
        // The framework draws the background layers before onDraw, so only the divider handle is
        // added here.
        super.onDraw(canvas);

        if (compareEnabled && Bitmaps.isValid(dividerBitmap)) {
            drawDivider(canvas);
        }
    }

    private void drawDivider(Canvas canvas) {
        final float parentW = SkinCareCompareView.this.getWidth();
        // Scales the handle to 67% of the view height, keeping its aspect, centred on the divider
        // and anchored at the top. Example: a 1000x1200 view and a 40x200 bitmap give ratio 4.02
        // and a 160.8x804 rect starting at x 419.6 when the position is 0.5.
        final float ratio = getHeight() * 0.67f / dividerBitmap.getHeight();
        final float dividerW = dividerBitmap.getWidth() * ratio;
        final float dividerH = dividerBitmap.getHeight() * ratio;
        final float dividerLeft = parentW * dividerPosition - 0.5f * dividerW;
        dividerRect.set(dividerLeft,
                0,
                dividerLeft + dividerW,
                dividerH);
        canvas.drawBitmap(dividerBitmap, null, dividerRect, dividerPaint);
    }

    // Background and touch handling are owned by this view.
    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        throw new UnsupportedOperationException();
    }
}
