/*
 * The hsv array is the state the view shares: setColor and touches write it along with color, and
 * onDraw reads its hue and saturation to place the marker over the field shader that onSizeChanged
 * rebuilds for each new size. Each change, from code or finger, reaches the listener, and the two
 * flags tell a setColor call, a drag and a release apart. A colour given through setColor keeps
 * its own brightness in hsv[2], but the marker is placed by hue and saturation alone.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A colour field: hue runs left to right, saturation from full at the top to none at the bottom
 * (full brightness). Touching it picks the colour under the finger; a ring marks the current
 * colour.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        /**
         * @param fromUser     the user picked it (not setColor)
         * @param fromTouchEnd the finger left the field
         */
        void onColorChanged(@ColorInt int rgb, boolean fromUser, boolean fromTouchEnd);
    }

    private final Paint fieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees, then saturation and brightness from 0 to 1, as Color.colorToHSV and
     * HSVToColor use them; it starts as white.
     */
    private final float[] hsv = {0f, 0f, 1f};
    @Nullable
    private OnColorChangedListener listener;
    @ColorInt
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(@Nullable OnColorChangedListener listener) {
        this.listener = listener;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /** Shows the colour; the listener hears of it with fromUser false. */
    public void setColor(@ColorInt int rgb) {
        // The alpha byte is forced to full, so 0x3366CC is kept and reported as 0xFF3366CC.
        color = 0xff000000 | rgb;
        Color.colorToHSV(color, hsv);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color, false, false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Seven stops at 0, 60, ..., 300 and 360 % 360 = 0 degrees, so the gradient runs from red
        // back to red across the width.
        final int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        final Shader hueShader = new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP);
        // White fades in toward the bottom over the hues, so saturation falls to zero at the
        // bottom edge, matching y = (1 - saturation) * h in onDraw.
        final Shader whiteShader = new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP);
        fieldPaint.setShader(new ComposeShader(hueShader, whiteShader, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        canvas.drawRect(0, 0, w, h, fieldPaint);
        // Example: hue 180 and saturation 0.5 on a 300 by 200 view put the ring at (150, 100); its
        // radius is three stroke widths, 9 dp.
        final float x = hsv[0] / 360f * w;
        final float y = (1f - hsv[1]) * h;
        canvas.drawCircle(x, y, markerPaint.getStrokeWidth() * 3, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over a drag that starts on the field.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            final float fx = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            final float fy = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            // Touches outside the field are clamped to its edge; a finger at the right edge gives
            // 360, capped just under it so the hue stays below a full turn.
            hsv[0] = Math.min(359.99f, fx * 360f);
            hsv[1] = 1f - fy;
            hsv[2] = 1f;
            color = Color.HSVToColor(hsv);
            invalidate();
            if (listener != null) {
                listener.onColorChanged(color, true, action == MotionEvent.ACTION_UP);
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        // A cancel is consumed without changing the colour; other actions get View's default
        // handling.
        return action == MotionEvent.ACTION_CANCEL || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
