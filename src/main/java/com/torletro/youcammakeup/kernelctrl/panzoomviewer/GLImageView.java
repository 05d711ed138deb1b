package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import app.colorpicker.DropperRenderer;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FeaturePointGuideView;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import face.data.FaceData;
import viewer.ViewerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The edit screen's image viewer. The image is drawn by the app's GL renderer, which is not rebuilt
 * here: this view keeps the viewer's state (the image shown, its size, faces and feature points,
 * the matrix that places it on the view, the loaded buffers and their futures) and draws the loaded
 * buffer with that matrix on a plain canvas.
 */
public class GLImageView extends View {

    /** How far past the fitted scale the image may be zoomed. */
    public static final float MAX_ZOOM = 8f;

    public final ImageInfo info = new ImageInfo();
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public long imageId = -1;
    @Nullable
    public Activity activity;
    @Nullable
    public Bitmap bitmap;
    /** The engine's buffer whose pixels bitmap holds. */
    @Nullable
    private ImageBufferWrapper shownBuffer;
    @Nullable
    public Bitmap maskOverlay;
    @Nullable
    public Object maskLock;
    @Nullable
    public Bitmap compareBitmap;
    @Nullable
    public Bitmap gridBitmap;
    @Nullable
    public FeaturePointGuideView featurePointGuideView;
    @Nullable
    public FeaturePointsDef.FeatureSets featureSets;
    public float compareDividerPosition = 1f;
    public boolean compareMode;
    public boolean panZoomEnabled = true;
    public boolean fineTuneMode;
    public boolean featurePointsVisible;
    public boolean gridVisible;
    public boolean is3dEyebrow;
    public boolean dropperEnabled;
    private DropperRenderer dropperRenderer;
    public SettableFuture<Boolean> readyFuture = SettableFuture.create();
    public SettableFuture<ImageBufferWrapper> currentBuffer = SettableFuture.create();

    public GLImageView(Context context) {
        super(context);
    }

    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The shown image's size, orientation, faces and feature rects, and the view matrix. */
    public static class ImageInfo {
        public int width;
        public int height;
        @Nullable
        public UIImageOrientation orientation;
        @Nullable
        public Map<FeaturePointsDef.FeaturePoints, RectF> featureRects;
        public int faceIndex = -1;
        public final ViewInfo viewInfo = new ViewInfo();
        public final GestureState gestureState = new GestureState();
        private List<FaceData> faces = Collections.emptyList();

        public List<FaceData> getFaces() {
            return faces;
        }

        public void setFaces(@Nullable List<FaceData> faces, int faceIndex) {
            this.faces = faces == null ? Collections.emptyList() : new ArrayList<>(faces);
            this.faceIndex = faceIndex;
        }
    }

    /** The matrix that places the image on the view and the scale limits (fitted .. fitted x MAX_ZOOM). */
    public static class ViewInfo {
        public final Matrix matrix = new Matrix();
        public float scale = 1f;
        public float minScale = 1f;
        public float maxScale = MAX_ZOOM;
    }

    /** Whether touch gestures act on the image. */
    public static class GestureState {
        public boolean enabled = true;
    }

    /** The view settings handed to the renderer with each frame. */
    public static class ViewSettings {
        public ViewSettings() {
        }

        public ViewSettings(@NonNull ViewSettings other) {
        }
    }

    /** One feature point the renderer marks on the image, in image coordinates. */
    public static class FeaturePointData {
        @Nullable
        public final PointF point;

        public FeaturePointData(@Nullable PointF point) {
            this.point = point == null ? null : new PointF(point.x, point.y);
        }

        public FeaturePointData(@NonNull FeaturePointData other) {
            this(other.point);
        }

        public boolean isValid() {
            return point != null && !Float.isNaN(point.x) && !Float.isNaN(point.y);
        }
    }

    /** What the renderer draws the loupe (magnifier) with: the touched point, borders and feature points. */
    public static class GestureInfo {
        public PointF quad;
        public float innerBorder;
        public float outerBorder;
        public Map<FeaturePointsDef.FeaturePoints, PointF> points;
        public FeaturePointsDef.FeaturePoints pointSize;
    }

    /** What the renderer draws the brush outline with: its position and its two borders. */
    public static class RenderInfo {
        public float alignmentX;
        public float alignmentY;
        public float innerBorder;
        public float outerBorder;
    }

    /** Passed with the touch events to a TouchListener of the pan/zoom view. */
    public interface TouchEventHandler {
    }

    public ImageInfo getInfo() {
        return info;
    }

    public ViewerInfo getViewerInfo() {
        return new ViewerInfo(info.viewInfo.matrix, info.width, info.height);
    }

    /** Completes with true once a buffer has been loaded and shown. */
    public ListenableFuture<Boolean> getReadyFuture() {
        return Futures.nonCancellationPropagating(readyFuture);
    }

    public ListenableFuture<ImageBufferWrapper> getLoadFuture() {
        return Futures.nonCancellationPropagating(currentBuffer);
    }

    public ListenableFuture<ImageBufferWrapper> getCurrentBuffer() {
        return Futures.nonCancellationPropagating(currentBuffer);
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    /** The image id the view shows; -1 means the current image of StatusManager. */
    public long getShownImageId() {
        return imageId != -1 ? imageId : StatusManager.getSharedInstance().getImageId();
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    /**
     * Shows the view engine's buffer of the image: the result future gets the buffer (or an error
     * when the engine holds none), and the buffer listeners of StatusManager are told.
     */
    public void loadBuffer(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        final ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(getShownImageId());
        if (buffer == null || buffer.getImageBuffer() == null) {
            if (options != null && options.result != null) {
                options.result.setException(new IllegalStateException("no buffer for image " + getShownImageId()));
            }
            if (options != null && options.renderFuture != null) {
                options.renderFuture.setException(new IllegalStateException("no buffer for image " + getShownImageId()));
            }
            return;
        }
        if (takeBuffer(buffer) || (options != null && options.forceReload)) {
            fitImage();
        }
        if (currentBuffer.isDone()) {
            currentBuffer = SettableFuture.create();
        }
        currentBuffer.set(buffer);
        if (options != null) {
            if (options.result != null) {
                options.result.set(buffer);
            }
            if (options.renderFuture != null) {
                options.renderFuture.set(null);
            }
        }
        readyFuture.set(Boolean.TRUE);
        StatusManager.getSharedInstance().dispatchBufferLoaded(name);
        invalidate();
    }

    /** Takes the buffer's pixels as the image shown; true when its size differs from the last one's. */
    private boolean takeBuffer(@NonNull ImageBufferWrapper buffer) {
        final boolean sizeChanged = info.width != buffer.getWidth() || info.height != buffer.getHeight();
        shownBuffer = buffer;
        info.width = (int) buffer.getWidth();
        info.height = (int) buffer.getHeight();
        bitmap = buffer.toBitmap();
        return sizeChanged;
    }

    public void reloadBuffer(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        if (options != null) {
            options.forceReload = true;
        }
        loadBuffer(name, options);
    }

    public void reload(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        reloadBuffer(name, options);
    }

    public void requestBuffer(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        loadBuffer(name, options);
    }

    /**
     * Draws again; a shown image that the engine holds another buffer for now (an undo or redo put the state's in) is
     * taken from the engine first.
     */
    public void refresh() {
        final ImageBufferWrapper buffer = bitmap == null ? null : ViewEngine.getInstance().getImageBuffer(getShownImageId());
        if (buffer != null && buffer != shownBuffer && buffer.getImageBuffer() != null && takeBuffer(buffer)) {
            fitImage();
        }
        postInvalidate();
    }

    public void setGestureEnabled(boolean enabled) {
        info.gestureState.enabled = enabled;
    }

    public void setPanZoomEnabled(boolean enabled) {
        panZoomEnabled = enabled;
    }

    public void setFineTuneMode(boolean fineTuneMode) {
        this.fineTuneMode = fineTuneMode;
    }

    /** Shows the feature points of the set on the state's faces. */
    public void showFeaturePoints(@Nullable FeaturePointsDef.FeatureSets sets, @Nullable ImageStateInfo state) {
        featureSets = sets;
        if (state != null) {
            info.setFaces(state.getFaces(), state.faceIndex);
        }
        setFeaturePtVisibility(sets != null);
    }

    public void setFeaturePtVisibility(boolean visible) {
        featurePointsVisible = visible;
        refresh();
    }

    public void setFeaturePointGuideView(@Nullable FeaturePointGuideView view) {
        featurePointGuideView = view;
    }

    public void setIs3dEyebrow(boolean enabled) {
        is3dEyebrow = enabled;
    }

    public void showGrid(boolean visible, @Nullable Bitmap bitmap) {
        gridVisible = visible;
        gridBitmap = visible ? bitmap : null;
    }

    /** Where the compare divider stands, as a fraction of the view width (1 = all the compare bitmap). */
    public void setCompareDividerPosition(float position) {
        compareDividerPosition = Math.max(0f, Math.min(1f, position));
    }

    public void setCompareBitmap(boolean show, @Nullable Bitmap bitmap) {
        compareBitmap = show ? bitmap : null;
        refresh();
    }

    public void setEnteringCompareMode(boolean compareMode) {
        this.compareMode = compareMode;
    }

    public void updateCompareMode(boolean compareMode, @Nullable Bitmap bitmap) {
        this.compareMode = compareMode;
        setCompareBitmap(compareMode, bitmap);
    }

    /** Draws the bitmap over the image (the mask stroke); drawing it holds the lock. */
    public void setMaskOverlay(boolean show, @Nullable Bitmap bitmap, @Nullable Object lock) {
        maskOverlay = show ? bitmap : null;
        maskLock = lock;
        refresh();
    }

    public void setDropperEnabled(boolean enabled) {
        dropperEnabled = enabled;
    }

    /**
     * The colour dropper for this view's size, made on first use. It samples the pixel under its
     * position when it draws in a GL pass; this canvas view runs none, so it reports no colour here.
     */
    public DropperRenderer getDropperRenderer() {
        if (dropperRenderer == null) {
            dropperRenderer = new DropperRenderer(getWidth(), getHeight());
        }
        return dropperRenderer;
    }

    /** Fits the whole image into the view, centred. */
    public void resetZoom() {
        fitImage();
        refresh();
    }

    public final void fitImage() {
        final ViewInfo viewInfo = info.viewInfo;
        if (info.width <= 0 || info.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            viewInfo.matrix.reset();
            return;
        }
        final float fit = Math.min(getWidth() / (float) info.width, getHeight() / (float) info.height);
        viewInfo.minScale = fit;
        viewInfo.maxScale = fit * MAX_ZOOM;
        viewInfo.scale = fit;
        viewInfo.matrix.setScale(fit, fit);
        viewInfo.matrix.postTranslate((getWidth() - info.width * fit) / 2f, (getHeight() - info.height * fit) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The renderer draws the engine's image of its id from the first frame, before any buffer is asked for.
        final ImageBufferWrapper engineImage = bitmap == null ? ViewEngine.getInstance().getImageBuffer(getShownImageId()) : null;
        if (engineImage != null && engineImage.getImageBuffer() != null) {
            takeBuffer(engineImage);
            fitImage();
        }
        final Bitmap shown = bitmap;
        if (shown == null || shown.isRecycled()) {
            return;
        }
        canvas.drawBitmap(shown, info.viewInfo.matrix, paint);
        final Bitmap compare = compareBitmap;
        if (compare != null && !compare.isRecycled() && compareDividerPosition > 0f) {
            // Left of the divider shows the compare bitmap (all of the view at position 1).
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * compareDividerPosition, getHeight());
            canvas.drawBitmap(compare, info.viewInfo.matrix, paint);
            canvas.restore();
        }
        final Bitmap overlay = maskOverlay;
        if (overlay != null) {
            synchronized (maskLock != null ? maskLock : this) {
                if (!overlay.isRecycled()) {
                    canvas.drawBitmap(overlay, info.viewInfo.matrix, paint);
                }
            }
        }
        final OnFinishRenderCallback finished = onFinishRenderCallback;
        if (finished != null) {
            finished.onFinishRender();
        }
    }

    /** Told each time the view has drawn a frame of its image. */
    public interface OnFinishRenderCallback {
        default void onFinishRender() {
        }
    }

    /** The render setup a screen hands the viewer at start (EmulationRemovalActivity); it listens for finished frames only. */
    public static class Config implements OnFinishRenderCallback {
    }

    @Nullable
    private OnFinishRenderCallback onFinishRenderCallback;

    public void setOnFinishRenderCallback(@Nullable OnFinishRenderCallback callback) {
        onFinishRenderCallback = callback;
    }

    /** Shows the image: its id, then (when a buffer name is given) that buffer of it. */
    public void loadImage(long imageId, @Nullable ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        setImageId(imageId);
        if (name != null) {
            loadBuffer(name, options);
        }
    }
}
