package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * A colour swatch showing one to four colours: one fills the view (the background colour), two
 * split it into left and right halves, three put the first colour in a centred circle over the
 * other two halves (the ratio is the circle's diameter against the view's shorter side), and four
 * fill the quarters (top left, top right, bottom left, bottom right).
 */
public class MultiColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private float centerRatio;

    public MultiColorView(Context context) {
        super(context);
    }

    public MultiColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        colors = new int[0];
        super.setBackgroundColor(color);
        invalidate();
    }

    public void setTwoColors(@ColorInt int left, @ColorInt int right) {
        show(new int[]{left, right}, 0F);
    }

    public void setThreeColors(@ColorInt int center, @ColorInt int left, @ColorInt int right, float centerRatio) {
        show(new int[]{center, left, right}, centerRatio);
    }

    public void setFourColors(@ColorInt int topLeft, @ColorInt int topRight, @ColorInt int bottomLeft, @ColorInt int bottomRight) {
        show(new int[]{topLeft, topRight, bottomLeft, bottomRight}, 0F);
    }

    private void show(int[] newColors, float ratio) {
        super.setBackgroundColor(Color.TRANSPARENT);
        colors = newColors;
        centerRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth();
        final float h = getHeight();
        switch (colors.length) {
            case 2:
                fill(canvas, colors[0], 0, 0, w / 2, h);
                fill(canvas, colors[1], w / 2, 0, w, h);
                break;
            case 3:
                fill(canvas, colors[1], 0, 0, w / 2, h);
                fill(canvas, colors[2], w / 2, 0, w, h);
                paint.setColor(colors[0]);
                canvas.drawCircle(w / 2, h / 2, Math.min(w, h) * centerRatio / 2, paint);
                break;
            case 4:
                fill(canvas, colors[0], 0, 0, w / 2, h / 2);
                fill(canvas, colors[1], w / 2, 0, w, h / 2);
                fill(canvas, colors[2], 0, h / 2, w / 2, h);
                fill(canvas, colors[3], w / 2, h / 2, w, h);
                break;
            default:
                break;
        }
    }

    private void fill(Canvas canvas, int color, float left, float top, float right, float bottom) {
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
