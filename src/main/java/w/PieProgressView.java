/*
 * Draws a pie wedge that starts at 12 o'clock and sweeps clockwise in proportion to `percentage`.
 * The wedge is painted through a shader that stretches `bitmap` over the whole view. `setBitmap`
 * installs the shader and sizes its matrix, and `onSizeChanged` re-fits it whenever the view is
 * resized. `setPercentage` stores the value and redraws.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.pf.common.utility.Bitmaps;

public class PieProgressView extends View {
    /**
     * Bitmap filtering and dithering smooth the scaled bitmap drawn through the shader;
     * anti-aliasing smooths the wedge edge.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public final RectF bounds = new RectF();
    /**
     * A fraction, where 1 is a full circle; `onDraw` multiplies it by 360 to get the sweep angle.
     */
    public float percentage;
    public Shader shader;
    @Nullable
    public Bitmap bitmap;

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the shader so the whole bitmap covers a w×h area. Nothing changes while no bitmap is
     * set.
     */
    public final void updateShaderMatrix(final int w, final int h) {
        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            final RectF from = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF to = new RectF(0, 0, w, h);
            // FILL stretches each axis on its own, without keeping the aspect ratio: a 100×50
            // bitmap in a 200×200 view is scaled 2× across and 4× down.
            matrix.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }
    }

    @Override
    @CallSuper
    public void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The start angle -90° is straight up. With percentage 0.25 the sweep is 90°, ending at 3
        // o'clock; `useCenter` true closes the arc through the centre, so it draws a wedge rather
        // than a ring segment.
        canvas.drawArc(bounds, -90f, 360f * percentage, true, paint);
    }

    @Override
    @CallSuper
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Re-fitting here keeps the bitmap matched to the new size, including after a bitmap was
        // set before the first layout, when the width and height were still 0.
        updateShaderMatrix(w, h);
    }

    public final void setBitmap(@Nullable Bitmap bitmap) {
        // An invalid bitmap is stored as null, so `updateShaderMatrix` then skips the matrix step.
        this.bitmap = Bitmaps.isValid(bitmap) ? bitmap : null;

        shader = Bitmaps.isValid(bitmap) ?
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) :
                new Shader();
        paint.setShader(shader);

        // Uses the current size, which can still be 0 before layout; `onSizeChanged` applies the
        // real size later.
        updateShaderMatrix(getWidth(), getHeight());
        invalidate();
    }

    // Progress never goes backwards, except when reset to 0 or completed at 1
    public final void setPercentage(@FloatRange float percentage) {
        // With the stored value at 0.6, a new 0.4 is ignored, while 0.6, 0.8, 0 or 1 are accepted.
        if ((percentage == 1f || percentage == 0f) || !(percentage < this.percentage)) {
            this.percentage = percentage;
            invalidate();
        }
    }
}
