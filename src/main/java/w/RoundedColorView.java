/*
 * Turns a plain view into a solid shape with rounded corners or a circle, drawn by a custom
 * background drawable. The delegate reads the corner radius, circular flag and border width and
 * color from styled attributes. It wraps any existing solid background color into a new
 * RoundedDrawable and pushes its settings into it through update(). The drawable draws a filled
 * round rect with a stroked round rect on top. It recomputes that geometry lazily, and a dirty
 * flag is raised whenever the bounds, radius or circular mode change. The drawable comes from
 * create(), which returns OutlineRoundedDrawable; that subclass places the shape with
 * Gravity.apply and reports a matching outline to the view.
 */
package w;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public final class RoundedColorView extends View {

    public RoundedColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate is assigned only after the View constructor returns, so the setters below
        // check it for null and ignore any call made before this line.
        delegate = new RoundedColorDelegate(this, attrs, defStyleAttr);
    }

    public final RoundedColorDelegate delegate;

    public void setCircular(boolean circular) {
        if (delegate != null) {
            delegate.setCircular(circular);
        }
    }

    public void setColor(@ColorInt int color) {
        if (delegate != null) {
            delegate.setColor(color);
        }
    }

    public void setCornerRadius(float radius) {
        if (delegate != null) {
            delegate.setCornerRadius(radius);
        }
    }

    public static final class RoundedColorDelegate {
        public final View view;
        public RoundedDrawable drawable;

        /**
         * If true the view is drawn as a circle.
         */
        public boolean circular;

        /**
         * The corner radius of the view (only if circular is false).
         * Most recently set via {@link #setCornerRadius}.
         */
        public float cornerRadius;

        /**
         * The border width in pixels.
         */
        public float borderWidth;

        /**
         * The border color.
         */
        public int borderColor;

        public RoundedColorDelegate(@NonNull View view, @Nullable AttributeSet attrs, int defStyle) {
            this.view = view;
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            // Dimensions are truncated to whole pixels. Absent attributes fall back to 0 or false,
            // so by default the view has square corners and no border.
            cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundedColorView_corner_radius, 0);
            circular = typedArray.getBoolean(R.styleable.RoundedColorView_circular, false);
            borderWidth = typedArray.getDimensionPixelOffset(R.styleable.RoundedColorView_border_width, 0);
            borderColor = typedArray.getColor(R.styleable.RoundedColorView_border_color, 0);
            // The TypedArray is returned to the pool here and must not be read after this call.
            typedArray.recycle();
            attachBackground();
        }

        /**
         * Circular mode wins over cornerRadius. The border is pushed only when both width and
         * color are non-zero, so a color of 0 (fully transparent) counts as no border.
         */
        public final void update() {
            if (circular) {
                drawable.setCircular(true);
            } else {
                drawable.setRadius(cornerRadius);
            }
            if (borderWidth > 0 && borderColor != 0) {
                drawable.setStrokeWidth(borderWidth);
                drawable.setStrokeColor(borderColor);
            }
        }

        public void setCircular(boolean circular) {
            this.circular = circular;
            update();
        }

        /**
         * The color goes straight to the current drawable and is not kept in the delegate.
         */
        public void setColor(@ColorInt int color) {
            drawable.setFillColor(color);
        }

        public void setCornerRadius(float radius) {
            cornerRadius = radius;
            update();
        }

        /**
         * Only a ColorDrawable background carries its color over as the fill, so
         * android:background set to red gives a red rounded shape. Any other background type is
         * replaced and the fill stays transparent.
         */
        public final void attachBackground() {
            drawable = RoundedDrawable.create();
            Drawable currentDrawable = view.getBackground();
            if (currentDrawable instanceof ColorDrawable) {
                drawable.setFillColor(((ColorDrawable) currentDrawable).getColor());
            }
            view.setBackground(drawable);
            update();
        }
    }

    /**
     * alphaPaint is never drawn with; it only holds the drawable-wide alpha and color filter,
     * which draw() folds into fillPaint and strokePaint.
     */
    public static class RoundedDrawable extends Drawable {
        public final Paint alphaPaint;
        public final Paint fillPaint;
        public final Paint strokePaint;

        public boolean circular;

        public int gravity = Gravity.FILL;
        public float radius;
        public final Rect insetBounds;
        public final RectF fillRect;
        public final RectF strokeRect;

        /**
         * Raised by every change that affects the geometry, and cleared by updateBounds once
         * fillRect, strokeRect and insetBounds have been recomputed.
         */
        public boolean dirty;

        /**
         * The subclass supplies the applyGravity that updateBounds relies on, plus the outline.
         */
        public static RoundedDrawable create() {
            return new OutlineRoundedDrawable();
        }

        public RoundedDrawable() {
            alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            fillRect = new RectF();
            strokeRect = new RectF();
            insetBounds = new Rect();
            dirty = true;
            // Both colors start transparent, so nothing is visible until a fill or stroke color is
            // set.
            fillPaint.setColor(Color.TRANSPARENT);
            strokePaint.setColor(Color.TRANSPARENT);
        }

        /**
         * Radii up to 0.05 px count as square corners when opacity is judged.
         */
        public static boolean exceedsThreshold(float value) {
            return value > 0.05f;
        }

        public float getRadius() {
            return radius;
        }

        public void applyGravity(int gravity, int width, int height, Rect bounds, Rect out) {
            throw null;
        }

        /**
         * Each paint's alpha is scaled by the drawable alpha only for this draw and then restored,
         * so repeated draws do not compound. For example, a fill alpha of 200 with a drawable
         * alpha of 128 gives 200*128/255 = 100 after integer division. The stroke is drawn second
         * so it sits on top of the fill.
         */
        @Override public void draw(Canvas canvas) {
            updateBounds();
            int fillAlpha = fillPaint.getAlpha();
            int strokeAlpha = strokePaint.getAlpha();
            fillPaint.setAlpha(fillAlpha * alphaPaint.getAlpha() / 255);
            strokePaint.setAlpha(strokeAlpha * alphaPaint.getAlpha() / 255);
            canvas.drawRoundRect(fillRect, radius, radius, fillPaint);
            canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
            fillPaint.setAlpha(fillAlpha);
            strokePaint.setAlpha(strokeAlpha);
        }

        public void setFillColor(@ColorInt int color) {
            fillPaint.setColor(color);
            invalidateSelf();
        }

        public void setStrokeColor(@ColorInt int color) {
            strokePaint.setColor(color);
            invalidateSelf();
        }

        public void setStrokeWidth(float width) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(width);
            invalidateSelf();
        }

        @Override public int getAlpha() {
            return alphaPaint.getAlpha();
        }

        @Override public ColorFilter getColorFilter() {
            return alphaPaint.getColorFilter();
        }

        @Override public int getIntrinsicHeight() {
            return 1;
        }

        @Override public int getIntrinsicWidth() {
            return 1;
        }

        /**
         * Reports OPAQUE only for a full-bounds, square-cornered, fully opaque fill. The stroke
         * alpha is not considered.
         */
        @Override public int getOpacity() {
            return gravity == Gravity.FILL
                    && !circular
                    && alphaPaint.getAlpha() >= 0xFF
                    && fillPaint.getAlpha() >= 0xFF
                    && !exceedsThreshold(radius)
                    ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
        }

        /**
         * Turning circular on sizes the radius from the current bounds right away. Turning it off
         * goes through setRadius(0). dirty is set first, so the next draw recomputes even if
         * setRadius returns early because the radius is already 0.
         */
        public void setCircular(boolean isCircular) {
            this.circular = isCircular;
            dirty = true;
            if (circular) {
                updateCircularRadius();
                invalidateSelf();
            } else {
                setRadius(0);
            }
        }

        /**
         * Setting an explicit radius leaves circular mode, but only when the value differs from
         * the current one.
         */
        public void setRadius(float radius) {
            if (this.radius == radius) {
                return;
            }
            this.circular = false;
            this.radius = radius;
            dirty = true;
            invalidateSelf();
        }

        public final void updateCircularRadius() {
            // Half the shorter side: bounds of 100x60 give a radius of 30.
            radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        }

        /**
         * The geometry is recomputed lazily on draw or outline request, only after dirty was
         * raised.
         */
        public void updateBounds() {
            if (!dirty) {
                return;
            }
            if (circular) {
                // With FILL gravity, applyGravity returns the full bounds; the centered insets
                // then cut out the square. For 100x60 bounds, min is 60, hInset is (100-60)/2 = 20
                // and vInset is 0, giving a centered 60x60 square with a radius of 30.
                int min = Math.min(getBounds().width(), getBounds().height());
                applyGravity(gravity, min, min, getBounds(), insetBounds);
                min = Math.min(insetBounds.width(), insetBounds.height());

                int hInset = Math.max(0, (insetBounds.width() - min) / 2);
                int vInset = Math.max(0, (insetBounds.height() - min) / 2);
                insetBounds.inset(hInset, vInset);
                radius = min * 0.5f;
            } else {
                applyGravity(gravity, getBounds().width(), getBounds().height(), getBounds(), insetBounds);
            }
            fillRect.set(insetBounds);
            // A stroke is centered on its path, so shrinking by half its width keeps it inside
            // insetBounds: a 4 px border is inset by 2 px.
            float strokeInset = strokePaint.getStrokeWidth() / 2f;
            strokeRect.set(insetBounds.left + strokeInset, insetBounds.top + strokeInset, insetBounds.right - strokeInset, insetBounds.bottom - strokeInset);
            dirty = false;
        }

        /**
         * For circular mode the radius follows the new size immediately, so getRadius is current
         * even before updateBounds runs.
         */
        @Override public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            if (circular) {
                updateCircularRadius();
            }
            dirty = true;
        }

        /**
         * The value is only stored here and takes effect in draw(), where it scales both paints.
         */
        @Override public void setAlpha(int alpha) {
            if (alpha != alphaPaint.getAlpha()) {
                alphaPaint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        /**
         * The filter is also kept on alphaPaint so that getColorFilter can return it.
         */
        @Override public void setColorFilter(ColorFilter cf) {
            alphaPaint.setColorFilter(cf);
            fillPaint.setColorFilter(cf);
            strokePaint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override public void setDither(boolean dither) {
            alphaPaint.setDither(dither);
            fillPaint.setDither(dither);
            strokePaint.setDither(dither);
            invalidateSelf();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static class OutlineRoundedDrawable extends RoundedDrawable {
            @Override
            public void applyGravity(int gravity, int width, int height, Rect bounds, Rect out) {
                Gravity.apply(gravity, width, height, bounds, out, 0);
            }

            /**
             * Calls updateBounds first so the outline matches the latest geometry even if the
             * drawable has not been drawn since its last change.
             */
            @Override public void getOutline(@NonNull Outline outline) {
                updateBounds();
                outline.setRoundRect(insetBounds, getRadius());
            }
        }
    }
}
