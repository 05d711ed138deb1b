package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.makeup.filter.PointF2;

/**
 * The image viewer with pan and zoom: moves the view matrix to show an image point at the view's
 * centre at a given scale, and maps view points back to image points. The GL drawing stays with the
 * app's renderer (see GLImageView).
 */
public class GLPanZoomView extends GLImageView {

    public float brushX = -1f;
    public float brushY = -1f;

    public GLPanZoomView(Context context) {
        super(context);
    }

    public GLPanZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Receives the view's touch events (a gesture handler). */
    public interface TouchListener {
        boolean onTouch(GLPanZoomView view, MotionEvent event, GLImageView.TouchEventHandler touchEventHandler);
    }

    /**
     * Moves to the options' end point (an image point, shown at the view's centre) at the options'
     * scale, bounded by their minimum and the viewer's limits, and keeps the image inside the view
     * when asked to. The move is applied at once; done runs after it. Nothing moves while pan/zoom
     * is disabled or before an image is shown.
     */
    public void startPanZoom(@NonNull PanZoomOptions options, @Nullable Runnable done) {
        final ViewInfo viewInfo = info.viewInfo;
        if (panZoomEnabled && info.width > 0 && info.height > 0 && getWidth() > 0 && getHeight() > 0) {
            float scale = options.maxScale >= 0 ? Math.min(options.maxScale, viewInfo.maxScale) : viewInfo.scale;
            if (options.minScale >= 0) {
                scale = Math.max(scale, options.minScale);
            }
            scale = Math.max(scale, viewInfo.minScale);
            final PointF target = PanZoomOptions.isUnset(options.endPoint)
                    ? mapToImagePoint(getWidth() / 2f, getHeight() / 2f) : options.endPoint;
            float dx = getWidth() / 2f - target.x * scale;
            float dy = getHeight() / 2f - target.y * scale;
            if (options.clampToBounds) {
                dx = clampOffset(dx, info.width * scale, getWidth());
                dy = clampOffset(dy, info.height * scale, getHeight());
            }
            viewInfo.scale = scale;
            viewInfo.matrix.setScale(scale, scale);
            viewInfo.matrix.postTranslate(dx, dy);
            refresh();
        }
        if (done != null) {
            done.run();
        }
    }

    /** An image larger than the view may not leave a gap at either edge; a smaller one is centred. */
    public static float clampOffset(float offset, float scaledSize, float viewSize) {
        if (scaledSize <= viewSize) {
            return (viewSize - scaledSize) / 2f;
        }
        return Math.max(viewSize - scaledSize, Math.min(0f, offset));
    }

    /** The brush's touch listener while a mask is drawn (setBrushEditing), else null. */
    @Nullable
    public TouchListener brushTouchListener;

    /**
     * Brush editing on: the view's touches go to the brush's listener and its mask is drawn over the
     * image; off: both end.
     */
    public void setBrushEditing(boolean enabled, @Nullable TouchListener listener, @Nullable Bitmap mask) {
        brushTouchListener = enabled ? listener : null;
        setMaskOverlay(enabled, mask, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brushTouchListener != null && brushTouchListener.onTouch(this, event, null)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Stops panning and zooming (while a mask is being drawn). */
    /**
     * Wires the viewer for a screen: the brush handler's touches (used once brush editing is on), the gesture
     * dispatcher of the screen, and the callback told of finished frames.
     */
    public void initialize(@NonNull com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler brushHandler,
                           @NonNull com.torletro.youcammakeup.kernelctrl.GestureDispatcher gestureDispatcher,
                           @Nullable OnFinishRenderCallback onFinishRenderCallback) {
        this.brushHandler = brushHandler;
        this.gestureDispatcher = gestureDispatcher;
        setOnFinishRenderCallback(onFinishRenderCallback);
    }

    @Nullable
    public com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler brushHandler;
    @Nullable
    public com.torletro.youcammakeup.kernelctrl.GestureDispatcher gestureDispatcher;

    /** The engine's pipeline settings of the result shown (the applied look's), for the next frames. */
    @Nullable
    public com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings effectPipelineSetting;

    public void setEffectPipelineSetting(@Nullable com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings setting) {
        effectPipelineSetting = setting;
    }

    public void lockPanZoom() {
        setPanZoomEnabled(false);
    }

    /** Marks the brush position (view coordinates) for the next frame. */
    public void showBrushPoint(int x, int y) {
        brushX = x;
        brushY = y;
        refresh();
    }

    /** The image point under the view point; with clamp, kept inside the image. */
    public PointF2 mapToImage(float x, float y, boolean clamp) {
        final PointF p = mapToImagePoint(x, y);
        final PointF2 result = new PointF2();
        result.x = clamp ? Math.max(0f, Math.min(info.width, p.x)) : p.x;
        result.y = clamp ? Math.max(0f, Math.min(info.height, p.y)) : p.y;
        return result;
    }

    public final PointF mapToImagePoint(float x, float y) {
        final Matrix inverse = new Matrix();
        info.viewInfo.matrix.invert(inverse);
        final float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }
}
