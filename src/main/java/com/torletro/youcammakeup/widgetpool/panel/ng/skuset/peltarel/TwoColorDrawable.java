/*
 * Draws two bitmaps as one oval swatch. The first bitmap fills the oval, and the second is laid
 * over it with an alpha that ramps from transparent to opaque down the height, so the top shows
 * the first bitmap and the bottom the second. onBoundsChange rebuilds both shader matrices and the
 * blend shader for the new size, and draw paints the two ovals, so bounds must be set before
 * drawing. renderToBitmap does this for an offscreen copy.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.pf.common.utility.ImageUtils2;

import drawable.EmptyDrawable;

public final class TwoColorDrawable extends EmptyDrawable {

    /**
     * Gradient from transparent to opaque white, used as the alpha mask of the second bitmap.
     */
    public static final int[] GRADIENT_COLORS = {0, Color.WHITE};

    /**
     * The two bitmaps blend between 45/100 and 55/100 of the height.
     */
    public static final float[] GRADIENT_POSITIONS = {0.45f, 0.55f};

    public final Bitmap firstBitmap;

    public final Bitmap secondBitmap;

    public final Paint firstShaderPaint;

    public final Paint blendPaint;

    public final Shader firstShader;

    public final Shader secondShader;

    public final RectF bounds;

    public TwoColorDrawable(Bitmap firstBitmap, Bitmap secondBitmap) {
        this.firstShaderPaint = ImageUtils2.createPaint();
        this.blendPaint = ImageUtils2.createPaint();
        this.bounds = new RectF();

        this.firstBitmap = firstBitmap;
        this.secondBitmap = secondBitmap;

        // CLAMP repeats edge pixels, but the local matrices stretch each bitmap to exactly the
        // bounds, so clamping matters only at the edges.
        this.firstShader = new BitmapShader(firstBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.secondShader = new BitmapShader(secondBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.firstShaderPaint.setShader(firstShader);
    }

    public Bitmap renderToBitmap() {
        Bitmap renderedBitmap;
        // Uses the intrinsic size when both sides are positive, else the second bitmap's size; for
        // example, a 120×80 second bitmap with no intrinsic size gives a 120×80 result. setBounds
        // also changes this drawable's own bounds and triggers onBoundsChange, which sizes the
        // shaders before draw.
        if (getIntrinsicWidth() > 0 && getIntrinsicHeight() > 0) {
            renderedBitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            renderedBitmap = Bitmap.createBitmap(secondBitmap.getWidth(), secondBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(renderedBitmap);
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return renderedBitmap;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    public Bitmap getFirstBitmap() {
        return firstBitmap;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        // The bounds field is reused, so draw allocates nothing per frame.
        bounds.set(getBounds());
        canvas.drawOval(bounds, firstShaderPaint);
        canvas.drawOval(bounds, blendPaint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        final int width = bounds.width();
        final int height = bounds.height();

        final Matrix firstLocalMatrix = new Matrix();
        // Stretch the bitmap to fill width and height.
        firstLocalMatrix.setRectToRect(new RectF(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.FILL);
        firstShader.setLocalMatrix(firstLocalMatrix);

        final Matrix secondLocalMatrix = new Matrix();
        // Stretch the bitmap to fill width and height.
        secondLocalMatrix.setRectToRect(new RectF(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.FILL);
        secondShader.setLocalMatrix(secondLocalMatrix);

        // For a height of 200, the gradient is transparent above y=90 and opaque white below
        // y=110, with a linear blend between; CLAMP holds the end colors outside that band.
        final Shader whiteGradientShader = new LinearGradient(
                0,
                0,
                0,
                height,
                GRADIENT_COLORS,
                GRADIENT_POSITIONS,
                Shader.TileMode.CLAMP);
        // Mask the second bitmap with the alpha of the gradient.
        Shader blendShader = new ComposeShader(secondShader, whiteGradientShader, PorterDuff.Mode.DST_IN);
        blendPaint.setShader(blendShader);
    }
}
