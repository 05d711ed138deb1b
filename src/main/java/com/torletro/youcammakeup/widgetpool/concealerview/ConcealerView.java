/*
 * Draws a concealer bitmap over an image viewer, tinted by a lighting color filter and placed
 * using the viewer's matrix. Callers set the ViewerInfo and the bitmap on the main thread, and
 * each set redraws the view; onDraw skips drawing until both are present and the bitmap is not
 * recycled. clear recycles the bitmap, so the view owns any bitmap handed to it.
 */
package com.torletro.youcammakeup.widgetpool.concealerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import viewer.ViewerInfo;

import threading.ThreadChecks;

public class ConcealerView extends View {

    public ViewerInfo viewerInfo;
    public Bitmap concealerBitmap;
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint();
    public final float[] matrixValues = new float[9];
    /**
     * Multiplying by 0xFF000000 zeroes every color channel and the add term sets them, so each
     * pixel becomes rgb(253, 218, 29), while its alpha, which LightingColorFilter leaves alone,
     * keeps the concealer's shape.
     */
    public LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, Color.rgb(253, 218, 29));

    public ConcealerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void clear() {
        ThreadChecks.assertMainThread();
        if (concealerBitmap != null) {
            concealerBitmap.recycle();
            concealerBitmap = null;
        }
        viewerInfo = null;
        invalidate();
    }

    public final void initPaint() {
        paint.setColorFilter(colorFilter);
        paint.setFilterBitmap(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewerInfo == null) {
            Log.error("onDraw", "viewer info is null");
            return;
        }

        if (concealerBitmap == null || concealerBitmap.isRecycled()) {
            Log.error("onDraw", "concealerBitmap is null");
            return;
        }

        // Coordinates below are relative to the view center.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        viewerInfo.matrix.getValues(matrixValues);

        // Only MSCALE_X is used, for both axes. Example: translation 10 and scale 2 with a
        // 100-pixel-wide image gives left 20 and right 220 from the center.
        float left = matrixValues[Matrix.MTRANS_X] * matrixValues[Matrix.MSCALE_X];
        float top = matrixValues[Matrix.MTRANS_Y] * matrixValues[Matrix.MSCALE_X];
        float width = viewerInfo.imageWidth * matrixValues[Matrix.MSCALE_X];
        float height = viewerInfo.imageHeight * matrixValues[Matrix.MSCALE_X];
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + width;
        bounds.bottom = top + height;
        canvas.drawBitmap(concealerBitmap, null, bounds, paint);
    }

    /**
     * Set colorfilter to paint
     */
    public void setColorFilter(LightingColorFilter filter) {
        // The new filter takes effect only through initPaint re-applying it to the paint; the view
        // is not invalidated here.
        colorFilter = filter;
        initPaint();
    }

    public void setConcealerBitmap(@NonNull Bitmap bitmap) {
        ThreadChecks.assertMainThread();
        concealerBitmap = bitmap;
        invalidate();
    }

    /**
     * Set ViewerInfo to current ConcealerView
     */
    public void setViewerInfo(ViewerInfo viewerInfo) {
        ThreadChecks.assertMainThread();
        this.viewerInfo = viewerInfo;
        invalidate();
    }
}
