package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The layer editor's colour dropper: a loupe drawn over the cover at a view position (pixels, y
 * down), kept inside its bounds. Each draw reads the colour of the pixel under its centre, shows
 * it in the loupe and tells the listener when it changes.
 */
public class ColorDropper extends BaseFilter {

    /** Told the colour under the dropper when it changes. */
    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final int width;
    private final int height;
    /** The loupe's radius in pixels: 0.075 of the longer side, as the colour picker's dropper. */
    private final float radius;
    private final float[] colorRgba = {1f, 1f, 1f, 1f};
    private final float[] glassColorRgba = {0f, 0f, 0f, 0.4f};
    private final FloatBuffer textureBuffer = GLUtility.createFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 0f, 1f, 1f, 0f, 1f});
    private float centerX;
    private float centerY;
    @Nullable
    private RectF bounds;
    private int color = Color.WHITE;
    private boolean released;
    @Nullable
    private ColorChangeListener colorChangeListener;
    private int colorHandle;
    private int glassColorHandle;
    private int textureCoordinateHandle;

    public ColorDropper(Context context, int width, int height) {
        super(context, new float[18]);
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
        radius = Math.max(this.width, this.height) * 0.075f;
        centerX = this.width / 2f;
        centerY = this.height / 2f;
        updateVertices();
    }

    @NonNull
    @Override
    public String getVertexShaderCode() {
        return readShaderFromResource(R.raw.shader_dropper_vertex);
    }

    @NonNull
    @Override
    public String getFragmentShaderCode() {
        return readShaderFromResource(R.raw.shader_dropper_fragment);
    }

    public void setColor(int color) {
        this.color = color;
        convertColor(colorRgba, color);
    }

    public int getColor() {
        return color;
    }

    public void setGlassColor(int color) {
        convertColor(glassColorRgba, color);
    }

    /** The area (view pixels, y down) the dropper stays in; it starts at the area's centre. */
    public void setBounds(@Nullable RectF bounds) {
        this.bounds = bounds == null ? null : new RectF(bounds);
        if (bounds != null) {
            centerX = bounds.centerX();
            centerY = bounds.centerY();
            updateVertices();
        }
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isReleased() {
        return released;
    }

    public void setColorChangeListener(@Nullable ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    /** Whether the world point (the editor's coordinates, as drawn with the MVP matrix) is on the loupe. */
    public boolean hitTest(float x, float y) {
        final float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mMvpMatrix, 0, new float[]{x, y, 0f, 1f}, 0);
        final float w = clip[3] == 0f ? 1f : clip[3];
        final float px = (clip[0] / w + 1f) / 2f * width;
        final float py = (1f - clip[1] / w) / 2f * height;
        final float dx = px - centerX;
        final float dy = py - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * Moves the loupe by (dx, dy) pixels, y up (fractionX/Y: the same move as a fraction of the view
     * size), and keeps its centre inside the bounds.
     */
    public void move(float fractionX, float fractionY, float dx, float dy) {
        centerX += dx;
        centerY -= dy;
        if (bounds != null) {
            centerX = Math.max(bounds.left, Math.min(bounds.right, centerX));
            centerY = Math.max(bounds.top, Math.min(bounds.bottom, centerY));
        }
        updateVertices();
    }

    /** Two triangles of the loupe's square, in clip space. */
    private void updateVertices() {
        final float cx = centerX / width * 2f - 1f;
        final float cy = 1f - centerY / height * 2f;
        final float rx = radius / width * 2f;
        final float ry = radius / height * 2f;
        setVertexCoordinates(new float[]{
                cx - rx, cy - ry, 0f, cx + rx, cy - ry, 0f, cx - rx, cy + ry, 0f,
                cx + rx, cy - ry, 0f, cx + rx, cy + ry, 0f, cx - rx, cy + ry, 0f});
    }

    @Override
    public void onInit() {
        colorHandle = GLES20.glGetUniformLocation(mProgram, "color");
        glassColorHandle = GLES20.glGetUniformLocation(mProgram, "glassColor");
        textureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
    }

    /** Reads the pixel under the centre (before the loupe covers it), then draws the loupe. */
    @Override
    public void onDraw(int textureId, boolean flip, @NonNull TextureFramebuffer frameBuffer) {
        sampleColor();
        // The loupe's vertices are in clip space: it stays at its view position at any zoom.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, IDENTITY, 0);
        GLES20.glUniform4fv(colorHandle, 1, colorRgba, 0);
        GLES20.glUniform4fv(glassColorHandle, 1, glassColorRgba, 0);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw(textureId, flip, frameBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    private void sampleColor() {
        final ByteBuffer pixel = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        // GL's origin is the bottom-left corner.
        GLES20.glReadPixels(Math.min((int) centerX, width - 1), height - 1 - Math.min((int) centerY, height - 1), 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixel);
        final int sampled = Color.argb(255, pixel.get(0) & 0xff, pixel.get(1) & 0xff, pixel.get(2) & 0xff);
        if (sampled != color) {
            setColor(sampled);
            if (colorChangeListener != null) {
                colorChangeListener.onColorChanged(sampled);
            }
        }
    }
}
