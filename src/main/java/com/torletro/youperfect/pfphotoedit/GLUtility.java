package com.torletro.youperfect.pfphotoedit;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import app.editor.model.TransformInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Geometry helpers of the layer editor's GL objects. A rect is in world space with top above
 * bottom (y up); its quad is two triangles of three-float vertices in the order top-left,
 * bottom-left, bottom-right, top-left, bottom-right, top-right, the order of the objects' texture
 * coordinate buffers.
 */
public final class GLUtility {

    private GLUtility() {
    }

    /**
     * A run of three-float vertices; lists are appended block after block into one vertex buffer.
     */
    public static final class VertexList {
        private final float[] coordinates;

        public VertexList(float[] coordinates) {
            this.coordinates = coordinates;
        }

        public int getVertexCount() {
            return coordinates.length / 3;
        }

        /**
         * A new list with the other list's vertices after these; a null list adds nothing.
         */
        public VertexList append(@Nullable VertexList other) {
            if (other == null) {
                return this;
            }
            float[] joined = Arrays.copyOf(coordinates, coordinates.length + other.coordinates.length);
            System.arraycopy(other.coordinates, 0, joined, coordinates.length, other.coordinates.length);
            return new VertexList(joined);
        }

        public float[] getCoordinates() {
            return coordinates;
        }

        public float[] toArray() {
            return coordinates.clone();
        }
    }

    /**
     * A direct buffer in native order holding the values, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        return createFloatBuffer(values);
    }

    public static FloatBuffer generateVertexBuffer(float[] values) {
        return createFloatBuffer(values);
    }

    /**
     * Sets the bound texture's min and mag filters and clamps it to its edges.
     */
    public static void setTextureFilter(int target, int minFilter, int magFilter) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * The transform of a layer's factors about the pivot: the content offset first, then mirror
     * and scale, then rotation. Null factors are the identity.
     */
    public static Matrix createTransform(@Nullable TransformInfo factors, float pivotX, float pivotY) {
        Matrix matrix = new Matrix();
        if (factors != null) {
            matrix.preRotate(factors.rotation, pivotX, pivotY);
            matrix.preScale(factors.scale * factors.scaleX * factors.mirrorX,
                    factors.scale * factors.scaleY * factors.mirrorY, pivotX, pivotY);
            matrix.preTranslate(-factors.offsetX, -factors.offsetY);
        }
        return matrix;
    }

    public static VertexList createVertexList(RectF rect, @Nullable TransformInfo factors, float pivotX, float pivotY) {
        return createVertexList(rect, factors, createTransform(factors, pivotX, pivotY));
    }

    /**
     * The rect's quad mapped through the matrix, which already holds the transform.
     */
    public static VertexList createVertexList(RectF rect, @Nullable TransformInfo factors, Matrix matrix) {
        float[] corners = quadCorners(rect);
        matrix.mapPoints(corners);
        float[] coordinates = new float[18];
        for (int i = 0; i < 6; i++) {
            coordinates[i * 3] = corners[i * 2];
            coordinates[i * 3 + 1] = corners[i * 2 + 1];
            coordinates[i * 3 + 2] = 0f;
        }
        return new VertexList(coordinates);
    }

    /**
     * Where the rect's quad, transformed by its factors about its center, lands in a texture of
     * what the mvp matrix draws (a framebuffer copy, y up); null without a matrix.
     */
    @Nullable
    public static float[] createTextureCoordinates(RectF rect, @Nullable TransformInfo factors, @Nullable float[] mvpMatrix) {
        if (mvpMatrix == null || mvpMatrix.length < 16) {
            return null;
        }
        float[] corners = quadCorners(rect);
        createTransform(factors, rect.centerX(), rect.centerY()).mapPoints(corners);
        float[] coordinates = new float[12];
        float[] in = new float[4];
        float[] out = new float[4];
        for (int i = 0; i < 6; i++) {
            in[0] = corners[i * 2];
            in[1] = corners[i * 2 + 1];
            in[2] = 0f;
            in[3] = 1f;
            android.opengl.Matrix.multiplyMV(out, 0, mvpMatrix, 0, in, 0);
            float w = out[3] != 0f ? out[3] : 1f;
            coordinates[i * 2] = (out[0] / w + 1f) / 2f;
            coordinates[i * 2 + 1] = (out[1] / w + 1f) / 2f;
        }
        return coordinates;
    }

    /**
     * The rect's quad in the texture coordinates of the parent rect (an image texture, row 0 at
     * the top); null when the parent has no area.
     */
    @Nullable
    public static float[] computeTextureCoordinates(@Nullable RectF parentRect, RectF rect) {
        if (parentRect == null || parentRect.width() == 0 || parentRect.height() == 0) {
            return null;
        }
        float[] corners = quadCorners(rect);
        float[] coordinates = new float[12];
        for (int i = 0; i < 6; i++) {
            coordinates[i * 2] = (corners[i * 2] - parentRect.left) / parentRect.width();
            coordinates[i * 2 + 1] = (parentRect.top - corners[i * 2 + 1]) / (parentRect.top - parentRect.bottom);
        }
        return coordinates;
    }

    private static float[] quadCorners(RectF rect) {
        return new float[]{
                rect.left, rect.top,
                rect.left, rect.bottom,
                rect.right, rect.bottom,
                rect.left, rect.top,
                rect.right, rect.bottom,
                rect.right, rect.top};
    }
}
