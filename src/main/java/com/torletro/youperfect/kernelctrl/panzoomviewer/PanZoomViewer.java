package com.torletro.youperfect.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;
import com.torletro.youperfect.kernelctrl.TordeDex;
import com.torletro.youcammakeup.kernelctrl.ViewerTouchMode;

import java.util.UUID;

/**
 * The photo viewer that the removal brush draws on: shows the image, reloads its buffers, shows the
 * bird view (the patch under the brush) in a top corner, and maps view points to image points.
 */
public class PanZoomViewer extends ImageViewer implements SpaceMapper {

    /** A drag pans and zooms the photo (the mode the beard room gives back as its eraser closes). */
    public static final ViewerTouchMode PAN_ZOOM_MODE = ViewerTouchMode.PAN_ZOOM;

    /** The gesture handler id under which the viewer's own pan/zoom takes the touches. */
    public static final UUID defaultGestureHandler = UUID.randomUUID();

    /** The bird view's distance from the view's edges, in pixels. */
    private static final int TORDE_DEX_MARGIN = 10;

    @Nullable
    private Bitmap tordeDexBitmap;
    private boolean tordeDexOnRight;

    public PanZoomViewer(Context context) {
        super(context);
    }

    public PanZoomViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The viewer's session starts on the image shown now: its first load, which the removal panel waits for before it
     * shows its remove button (RemovalFragment.bindViewListeners, getInitSessionDone).
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!getInitSessionDone()) {
            loadBuffer(ImageLoader.BufferName.curView, null);
        }
    }

    /**
     * A load that changes the image's size hands it to the removal brush, whose stroke buffers take it
     * (ContentAwareFill.setBuffers: half the image's size; its touch mapping and fill read the viewer's imageInfo).
     */
    @Override
    public void loadBuffer(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        final int width = imageInfo.width;
        final int height = imageInfo.height;
        super.loadBuffer(name, options);
        if (imageInfo.width != width || imageInfo.height != height) {
            ContentAwareFill.getInstance().setBuffers(imageInfo.width, imageInfo.height);
        }
    }

    /** Shows the named buffer again as the engine now holds it. */
    public void refreshImage(@NonNull ImageLoader.BufferName name) {
        loadBuffer(name, null);
    }

    public void loadImage(@NonNull ImageLoader.BufferName name, @Nullable ImageLoader.LoadOptions options) {
        loadBuffer(name, options);
    }

    /** Drops the shown image, so that the next load shows the (new) image fitted to the view. */
    public void resetImage() {
        bitmap = null;
        info.width = 0;
        info.height = 0;
        updateImageInfo();
        refresh();
    }

    /** Shows the image again, reloaded from the engine. */
    public void restoreImage(long imageId) {
        setImageId(imageId);
        final ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.forceReload = true;
        loadBuffer(ImageLoader.BufferName.curView, options);
    }

    /** Fits the whole image into the view again and hides the bird view. */
    public void resetViewer() {
        hideTordeDex();
        resetZoom();
    }

    /**
     * Shows the bird view bitmap in a top corner: the left one, unless the touch (x, y, view
     * pixels) is in the top-left corner, then the right one, so the finger does not hide it.
     */
    public void showTordeDex(@NonNull TordeDex.TordeDexMode mode, int x, int y, @Nullable Bitmap bitmap) {
        tordeDexBitmap = bitmap;
        if (bitmap != null && y < bitmap.getHeight() + TORDE_DEX_MARGIN) {
            if (x < bitmap.getWidth() + TORDE_DEX_MARGIN) {
                tordeDexOnRight = true;
            } else if (x > getWidth() - bitmap.getWidth() - TORDE_DEX_MARGIN) {
                tordeDexOnRight = false;
            }
        }
        refresh();
    }

    public void hideTordeDex() {
        tordeDexBitmap = null;
        refresh();
    }

    @Nullable
    @Override
    public ScreenSpace convert(float x, float y, boolean clamp) {
        return screenToImageSpace(x, y, clamp);
    }

    /** Drops the listeners the panels set on the viewer (load complete, frame drawn). */
    public void clearCallbacks() {
        setLoadImageCompleteListener(null);
        setOnFinishRenderCallback(null);
    }

    /**
     * While the gesture dispatcher is the chosen handler (Globals.gestureController), the touches go
     * to it, which tells its press/drag/release listeners; else the view handles them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Globals globals = Globals.getInstance();
        if (globals != null && GestureDispatcher.instanceId.equals(globals.gestureController.getGestureHandler())) {
            GestureDispatcher.getInstance().onTouch(event, false);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Bitmap shown = tordeDexBitmap;
        if (shown != null && !shown.isRecycled()) {
            final float left = tordeDexOnRight ? getWidth() - shown.getWidth() - TORDE_DEX_MARGIN : TORDE_DEX_MARGIN;
            canvas.drawBitmap(shown, left, TORDE_DEX_MARGIN, paint);
        }
    }
}
