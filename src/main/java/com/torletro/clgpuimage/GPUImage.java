package com.torletro.clgpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Ties a GLSurfaceView to the renderer (GLVertexConstants) and its filter: the view draws on demand,
 * and the image, filter and scale type set here are handed to the renderer's GL thread.
 */
public class GPUImage {
    /**
     * How the input fits the view. The camera modes take YUV frames from uploadFrame; the other
     * modes draw the bitmap given to setImage.
     */
    public enum ScaleType {
        CENTER_CROP_CAMERA_YUV_BUFFER,
        CENTER_INSIDE_CAMERA_YUV_BUFFER,
        FIT_XY_CAMERA_YUV_BUFFER,
        MANUALLY,
        /** The bitmap given to setImage, fitted inside the view. */
        CENTER_INSIDE
    }

    private final Context context;
    private final GLVertexConstants renderer;
    private GLSurfaceView glSurfaceView;
    private BaseGpuFilter filter;
    private Bitmap currentBitmap;
    private ScaleType scaleType = ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER;

    public GPUImage(Context context) {
        this.context = context;
        filter = new BaseGpuFilter();
        renderer = GLVertexConstants.create(filter);
    }

    /**
     * Makes the view draw through this renderer with GLES 2, only when a render is asked for.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderer.setSurfaceView(view);
        view.requestRender();
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public GLVertexConstants getRenderer() {
        return renderer;
    }

    public void setFilter(BaseGpuFilter filter) {
        this.filter = filter;
        renderer.replaceFilter(filter);
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        renderer.setScaleType(scaleType);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
        renderer.setBitmap(bitmap, false);
        requestRender();
    }

    /**
     * Decodes the image behind the uri and shows it; an image that can't be read leaves the view
     * as it is.
     */
    public void setImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            if (bitmap != null) {
                setImage(bitmap);
            }
        } catch (IOException | SecurityException e) {
            // Not readable: nothing to show.
        }
    }

    /**
     * Forgets the image and frees its texture on the GL thread.
     */
    public void deleteImage() {
        renderer.releaseOutputTexture();
        currentBitmap = null;
        requestRender();
    }

    /**
     * The image given to setImage, as it was given (null after deleteImage).
     */
    public Bitmap getImage() {
        return currentBitmap;
    }

    /** Runs the task on the GL thread right after the next frame is drawn. */
    public void runAfterDraw(Runnable task) {
        renderer.runAfterDraw(task);
    }

    /**
     * What the view shows: the pixels of the next drawn frame, read back on the GL thread. Returns
     * null without a view; must not be called on the GL thread, which it waits for.
     */
    public Bitmap getBitmap() {
        if (glSurfaceView == null) {
            return null;
        }
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        renderer.runAfterDraw(new Runnable() {
            @Override
            public void run() {
                final int width = renderer.getViewWidth();
                final int height = renderer.getViewHeight();
                if (width > 0 && height > 0) {
                    final IntBuffer pixels = IntBuffer.allocate(width * height);
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                    result[0] = toBitmap(pixels.array(), width, height);
                }
                done.countDown();
            }
        });
        requestRender();
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * GL rows run bottom-up in RGBA bytes; a Bitmap's run top-down in ARGB ints.
     */
    static Bitmap toBitmap(int[] rgba, int width, int height) {
        final int[] argb = new int[rgba.length];
        for (int i = 0; i < rgba.length; i++) {
            final int p = rgba[i];
            // Little-endian ints read R,G,B,A bytes as 0xAABBGGRR: swap red and blue.
            argb[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
        }
        final Bitmap flipped = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        final Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        final Bitmap bitmap = Bitmap.createBitmap(flipped, 0, 0, width, height, flip, false);
        if (bitmap != flipped) {
            flipped.recycle();
        }
        return bitmap;
    }

    /**
     * Draws the bitmap through the filter offscreen (its own renderer and EGL surface the size of
     * the bitmap) and reads the result back (a copy of the bitmap where the host has no EGL); the
     * bitmap is left as it is.
     */
    public static Bitmap getBitmapWithFilterApplied(Bitmap bitmap, BaseGpuFilter filter) {
        GLVertexConstants renderer = GLVertexConstants.create(filter);
        ImageRenderer imageRenderer;
        try {
            imageRenderer = new ImageRenderer(bitmap.getWidth(), bitmap.getHeight(), renderer.getEglContext());
        } catch (LinkageError e) {
            // No EGL on this host (the device's GL is not rebuilt): the bitmap passes through unchanged.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        imageRenderer.setRenderer(renderer);
        renderer.setBitmap(bitmap, false);
        Bitmap result = imageRenderer.getBitmap();
        renderer.releaseOutputTexture();
        imageRenderer.destroy();
        return result;
    }
}
