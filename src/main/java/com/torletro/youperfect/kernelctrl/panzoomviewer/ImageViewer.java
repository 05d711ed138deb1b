package com.torletro.youperfect.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;

import java.util.UUID;

import page.PageCallback;

/**
 * The photo viewer of the effect panels: shows the image's buffer (loaded and drawn by GLImageView)
 * and keeps what the panels read of it: the image size, the scale it is shown at and the size it
 * takes on the view, and whether the first load is done.
 */
public class ImageViewer extends GLImageView implements PageCallback {

    /** The viewer settings a page keeps with its viewer state. */
    public static class ViewerConfig {
        public static class Settings {
        }
    }

    /** How the image is placed on the view. */
    public static class Transform {
        public float scale = 1f;
    }

    /** The shown image: its size in pixels, its transform and its size on the view. */
    public static class DisplayedImage {
        public int width;
        public int height;
        public final Transform transform = new Transform();
        @Nullable
        public SizeF displaySize;
    }

    /** The view's state: the image it shows. */
    public static class ViewState {
        public final DisplayedImage imageInfo;

        ViewState(DisplayedImage imageInfo) {
            this.imageInfo = imageInfo;
        }
    }

    /** Told when a load of the image is done. */
    public interface LoadImageCompleteListener {
        void onLoadImageComplete();
    }

    public final DisplayedImage imageInfo = new DisplayedImage();
    public final ViewState viewState = new ViewState(imageInfo);
    @Nullable
    private LoadImageCompleteListener loadImageCompleteListener;

    public ImageViewer(Context context) {
        super(context);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True once the first image load of the session has been shown. */
    public boolean getInitSessionDone() {
        return readyFuture.isDone();
    }

    public void setLoadImageCompleteListener(@Nullable LoadImageCompleteListener listener) {
        loadImageCompleteListener = listener;
    }

    @Override
    public void loadBuffer(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        super.loadBuffer(name, options);
        updateImageInfo();
        if (bitmap != null && loadImageCompleteListener != null) {
            loadImageCompleteListener.onLoadImageComplete();
        }
    }

    @Override
    public void resetZoom() {
        super.resetZoom();
        updateImageInfo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageInfo();
    }

    /** The shown image's size and scale (imageInfo). */
    public DisplayedImage getCurImageInfo() {
        return imageInfo;
    }

    /**
     * The image point under the view point (x, y), as a fraction of the image's width and height.
     * With clamp, a point outside the image is moved to its edge; without, it gives null. Null too
     * while no image is shown.
     */
    @Nullable
    public SpaceMapper.ScreenSpace screenToImageSpace(float x, float y, boolean clamp) {
        if (info.width <= 0 || info.height <= 0) {
            return null;
        }
        final Matrix inverse = new Matrix();
        info.viewInfo.matrix.invert(inverse);
        final float[] point = {x, y};
        inverse.mapPoints(point);
        float sx = point[0] / info.width;
        float sy = point[1] / info.height;
        if (sx < 0f || sx > 1f || sy < 0f || sy > 1f) {
            if (!clamp) {
                return null;
            }
            sx = Math.max(0f, Math.min(1f, sx));
            sy = Math.max(0f, Math.min(1f, sy));
        }
        return new SpaceMapper.ScreenSpace(sx, sy);
    }

    /** Told by the page it shows on (PageReferenceHolder.notifyRefresh): draws again. */
    @Override
    public void onRefresh() {
        refresh();
    }

    /** Nothing in the app announces a new id (PageReferenceHolder.notifyUuidChanged has no caller). */
    @Override
    public void onUuidChanged(UUID uuid) {
    }

    /** Lets go of the shown image and the activity when the panel that used the viewer closes. */
    public void release() {
        loadImageCompleteListener = null;
        bitmap = null;
        setActivity(null);
    }

    /** Copies the base view's image size and scale into imageInfo. */
    public final void updateImageInfo() {
        imageInfo.width = info.width;
        imageInfo.height = info.height;
        imageInfo.transform.scale = info.viewInfo.scale;
        imageInfo.displaySize = info.width > 0 && info.height > 0
                ? new SizeF(info.width * info.viewInfo.scale, info.height * info.viewInfo.scale) : null;
    }
}
