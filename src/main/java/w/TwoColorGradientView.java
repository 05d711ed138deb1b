/*
 * Fills the whole view with a horizontal linear gradient held in the paint's shader. The shader is
 * rebuilt when the colours or the width change, so the gradient spans the current width.
 */
package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/** A swatch that fades from one colour on the left to another on the right. */
public class TwoColorGradientView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @ColorInt
    private int startColor;
    @ColorInt
    private int endColor;

    public TwoColorGradientView(Context context) {
        super(context);
    }

    public TwoColorGradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(@ColorInt int startColor, @ColorInt int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        updateShader(getWidth());
        invalidate();
    }

    private void updateShader(int width) {
        // Before layout the width is 0; the max keeps the end point apart from the start, and
        // CLAMP holds the end colours beyond either end.
        paint.setShader(new LinearGradient(0, 0, Math.max(width, 1), 0, startColor, endColor, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's end point is fixed in pixels, so a new width needs a new shader.
        updateShader(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
