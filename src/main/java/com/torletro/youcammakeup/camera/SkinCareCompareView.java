/*
 * Shows a before/after comparison as the view's background: a LayerDrawable with the after image
 * beneath and the before image on top, held in a left-anchored ClipDrawable. While split mode is
 * on, horizontal drags move splitPosition, which sets the clip level and places the divider
 * bitmap. initialize must run first, because recycled starts true and most methods return early
 * until then. release drops the bitmaps and background and sets recycled again.
 */
package com.torletro.youcammakeup.camera;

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

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;

import drawable.EmptyDrawable;

public final class SkinCareCompareView extends View {

    /**
     * Index 0 is the after layer and index 1 the clipped before layer; setBeforeDrawableLevel
     * depends on this order.
     */
    @Nullable public LayerDrawable layerDrawable;
    @Nullable public Bitmap beforeBitmap;
    @Nullable public Bitmap afterBitmap;

    @Nullable public Bitmap dividerBitmap;
    /**
     * Fraction of the view width, 0 to 1, where the before image ends.
     */
    @FloatRange public float splitPosition = 0.5F;

    public final Paint dividerPaint = ImageUtils2.createPaint();
    public final RectF dividerRect = new RectF();

    public boolean splitActive = false;
    public boolean recycled = true;

    public SkinCareCompareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void setBackgroundDrawableInternal(@Nullable Drawable drawable) {
        try {
            // View.setBackground forwards to setBackgroundDrawable, which this class overrides to
            // throw, so the catch falls back to calling the super version directly.
            super.setBackground(drawable);
        } catch (UnsupportedOperationException ignore) {
            super.setBackgroundDrawable(drawable);
        }
    }

    private void setBeforeDrawableLevel(@IntRange int level) {
        // Needs layerDrawable already built by setLayers. Level 0 hides the before layer and 10000
        // shows all of it; a split of 0.3 gives 3000 and reveals its left 30%.
        Drawable beforeDrawable = (ClipDrawable) layerDrawable.getDrawable(1);
        beforeDrawable.setLevel(level);
        beforeDrawable.invalidateSelf();
    }

    public final void drawDivider(Canvas canvas) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Scales the divider to 67% of the view height, keeping its aspect, and centres it on the
        // split. In a 1000x1500 view a 60x300 bitmap becomes 201x1005, with its left edge at 500 -
        // 100.5 = 399.5.
        float divMaxHeight = viewHeight * 0.67F;

        float scale = divMaxHeight / dividerBitmap.getHeight();
        float divWidth = scale * dividerBitmap.getWidth();
        float divHeight = scale * dividerBitmap.getHeight();

        float divTranslateX = viewWidth * splitPosition - divWidth * 0.5F;

        dividerRect.set(
                divTranslateX,
                0F,
                divTranslateX + divWidth,
                divHeight
        );

        canvas.drawBitmap(dividerBitmap, null, dividerRect, dividerPaint);
    }

    public void enableSplit() {
        // The flag is kept even while recycled, so a later setLayers applies it.
        splitActive = true;
        if (recycled) {
            return;
        }

        splitPosition = 0.5F;
        setBeforeDrawableLevel((int) (10000 * splitPosition));
    }

    public void disableSplit() {
        splitActive = false;
        if (recycled) {
            return;
        }

        // Full level lets the before image cover the whole view.
        setBeforeDrawableLevel(10000);
    }

    public void initialize() {
        if (!recycled) {
            return;
        }
        recycled = false;

        // A decode failure is swallowed and leaves dividerBitmap null; onDraw then skips the
        // divider through Bitmaps.isValid.
        try {
            dividerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_skincare_divider_n);
        } catch (Throwable ignore) {
        }
        // Empty layers give layerDrawable a value before any level is set.
        setLayers(new EmptyDrawable(), new EmptyDrawable());
        setupTouchListener();
    }

    public void release() {
        recycled = true;
        setBackgroundDrawableInternal(null);

        dividerBitmap = null;
        beforeBitmap = null;
        afterBitmap = null;
    }

    public final void setLayers(Drawable beforeDrawable, Drawable afterDrawable) {
        beforeDrawable = new ClipDrawable(beforeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        layerDrawable = new LayerDrawable(new Drawable[] {
                afterDrawable,
                beforeDrawable
        });
        setBackgroundDrawableInternal(layerDrawable);

        // A new ClipDrawable starts at level 0 and shows nothing, so the level is reapplied from
        // the current split state.
        setBeforeDrawableLevel(splitActive ? (int) (10000 * splitPosition) : 10000);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(View.OnTouchListener l) {
        // Touch events are handled by the listener installed in setupTouchListener().
        throw new UnsupportedOperationException();
    }

    /**
     * Like the setters around it, this throws for outside callers; the class sets its background
     * only through setBackgroundDrawableInternal.
     */
    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resid) {
        throw new UnsupportedOperationException();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener() {
        super.setOnTouchListener(new OnTouchListener() {
            public float startPosition;
            public float startX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag is measured from the ACTION_DOWN point and split value. From 0.5 in a
                // 1000-wide view, a 200 px drag right gives 0.7 and level 7000, clamped to 0..1.
                if (splitActive) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startPosition = splitPosition;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float deltaX = event.getX() - startX;
                            float view = getWidth();
                            splitPosition = startPosition + (deltaX / view);
                            splitPosition = Math.min(1F, Math.max(0F, splitPosition));
                            setBeforeDrawableLevel((int) (10000 * splitPosition));
                            break;
                    }
                }

                // Returning true, ACTION_DOWN included, is what lets the view receive the MOVE
                // events that follow.
                return true; // consumed
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (recycled) {
            return;
        }
        super.onDraw(canvas);

        if (splitActive && Bitmaps.isValid(dividerBitmap)) {
            drawDivider(canvas);
        }
    }

    public void setBeforeImage(Bitmap beforeBitmap) {
        // The same bitmap reference is ignored; otherwise both layers are rebuilt, using the
        // stored after bitmap or an empty drawable.
        if (recycled || beforeBitmap == this.beforeBitmap) {
            return;
        }
        this.beforeBitmap = beforeBitmap;

        Drawable beforeDrawable = new BitmapDrawable(getResources(), this.beforeBitmap);

        Drawable afterDrawable;
        if (this.afterBitmap != null) {
            afterDrawable = new BitmapDrawable(getResources(), this.afterBitmap);
        } else {
            afterDrawable = new EmptyDrawable();
        }

        setLayers(beforeDrawable, afterDrawable);
    }

    public void setAfterImage(Bitmap afterBitmap) {
        // Mirrors setBeforeImage with the roles of the two images swapped.
        if (recycled || afterBitmap == this.afterBitmap) {
            return;
        }
        this.afterBitmap = afterBitmap;

        Drawable beforeDrawable;
        if (this.beforeBitmap != null) {
            beforeDrawable = new BitmapDrawable(getResources(), this.beforeBitmap);
        } else {
            beforeDrawable = new EmptyDrawable();
        }

        Drawable afterDrawable = new BitmapDrawable(getResources(), this.afterBitmap);

        setLayers(beforeDrawable, afterDrawable);
    }
}
