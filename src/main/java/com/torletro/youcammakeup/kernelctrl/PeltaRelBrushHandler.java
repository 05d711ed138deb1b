package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import app.makeup.filter.PointF2;

/**
 * The hair (PeltaRel) mask brush of the fine-tune dialog: a touch on the viewer inside the brush
 * area paints the mask (add) or erases it (delete) with the chosen brush size; when a stroke ends
 * the apply step runs so the effect follows the new mask.
 */
public final class PeltaRelBrushHandler {

    /** The five brush sizes of the size buttons, for a 1080-pixel-wide screen. */
    public static final int[] BRUSH_SIZES = {10, 20, 30, 40, 50};

    public enum BrushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE
    }

    private static final PeltaRelBrushHandler INSTANCE = new PeltaRelBrushHandler();

    public static PeltaRelBrushHandler getInstance() {
        return INSTANCE;
    }

    private final Object maskLock = new Object();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap maskLayer;
    private Canvas maskCanvas;
    private BrushMode brushMode = BrushMode.DEL_BRUSH_STATE;
    private int brushSize = BRUSH_SIZES[2];
    private float areaTop;
    private float areaBottom = Float.MAX_VALUE;
    @Nullable
    private Runnable applyRunnable;
    private boolean stroking;

    private final GLPanZoomView.TouchListener touchListener = this::onTouch;

    private PeltaRelBrushHandler() {
    }

    /** Starts from the default mode and size with no mask. */
    public void init() {
        reset();
    }

    /** Makes the mask layer for the current image (its size), when the image state tells it. */
    public void prepare() {
        ImageStateInfo state = StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getImageId());
        if (state != null && state.width > 0 && state.height > 0) {
            createMask((int) state.width, (int) state.height);
        }
    }

    public void setBrushMode(BrushMode mode) {
        brushMode = mode;
    }

    /** Sets the size; scaled, a size for a 1080-pixel-wide screen is scaled to this screen's width. */
    public void setBrushSize(int size, boolean scaled) {
        brushSize = scaled
                ? Math.round(size * Globals.getInstance().getResources().getDisplayMetrics().widthPixels / 1080.0f)
                : size;
    }

    public void setApplyRunnable(@Nullable Runnable runnable) {
        applyRunnable = runnable;
    }

    /** Only touches between these view heights paint. */
    public void setBrushArea(float top, float bottom) {
        areaTop = top;
        areaBottom = bottom;
    }

    public GLPanZoomView.TouchListener getTouchListener() {
        return touchListener;
    }

    @Nullable
    public Bitmap getMaskLayer() {
        return maskLayer;
    }

    /** Drops the mask and the apply step (the dialog closed). */
    public void release() {
        synchronized (maskLock) {
            maskLayer = null;
            maskCanvas = null;
        }
        applyRunnable = null;
        stroking = false;
    }

    /** Back to the default mode and size, with no mask. */
    public void reset() {
        release();
        brushMode = BrushMode.DEL_BRUSH_STATE;
        brushSize = BRUSH_SIZES[2];
        areaTop = 0f;
        areaBottom = Float.MAX_VALUE;
    }

    private void createMask(int width, int height) {
        synchronized (maskLock) {
            if (maskLayer == null || maskLayer.getWidth() != width || maskLayer.getHeight() != height) {
                maskLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(maskLayer);
            }
        }
    }

    private boolean onTouch(GLPanZoomView view, MotionEvent event, GLImageView.TouchEventHandler touchEventHandler) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroking = event.getY() >= areaTop && event.getY() <= areaBottom;
                if (stroking) {
                    paint(view, event.getX(), event.getY());
                }
                return stroking;
            case MotionEvent.ACTION_MOVE:
                if (stroking && event.getY() >= areaTop && event.getY() <= areaBottom) {
                    paint(view, event.getX(), event.getY());
                }
                return stroking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroking) {
                    stroking = false;
                    if (applyRunnable != null) {
                        applyRunnable.run();
                    }
                    return true;
                }
                return false;
            default:
                return stroking;
        }
    }

    /** A round dab at the image point under the view point; the size stays the same on screen at any zoom. */
    private void paint(GLPanZoomView view, float x, float y) {
        if (maskLayer == null && view.getInfo().width > 0 && view.getInfo().height > 0) {
            createMask(view.getInfo().width, view.getInfo().height);
        }
        PointF2 point = view.mapToImage(x, y, true);
        float scale = view.getInfo().viewInfo.scale > 0 ? view.getInfo().viewInfo.scale : 1f;
        synchronized (maskLock) {
            if (maskCanvas == null) {
                return;
            }
            if (brushMode == BrushMode.ADD_BRUSH_STATE) {
                paint.setXfermode(null);
                paint.setColor(Color.WHITE);
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            maskCanvas.drawCircle(point.x, point.y, brushSize / 2f / scale, paint);
        }
        view.showBrushPoint((int) x, (int) y);
    }
}
