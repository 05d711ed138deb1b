package com.pf.makeupcam.utility;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GPU benchmark's renderer: once started it draws frames of the render size as fast as the
 * surface allows and counts them, so LiveMakeupBenchmark can turn the count into a score.
 */
public class BenchmarkRenderer implements GLSurfaceView.Renderer {

    /** What the benchmark's owner hands in with the renderer; it is kept for the owner. */
    public interface RendererCallback {
    }

    public final RendererCallback callback;
    private GLSurfaceView surfaceView;
    private volatile boolean rendering;
    private volatile int frameCount;
    private int width = 1;
    private int height = 1;

    public BenchmarkRenderer(RendererCallback callback) {
        this.callback = callback;
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Starts counting from zero and keeps the surface drawing continuously. */
    public void startRendering() {
        frameCount = 0;
        rendering = true;
        if (surfaceView != null) {
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!rendering) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameCount++;
    }
}
