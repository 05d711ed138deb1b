package com.torletro.clgpuimage;

import android.opengl.GLES20;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import java.nio.FloatBuffer;

/**
 * The camera's first pass: turns an NV21 frame, uploaded as a luminance texture (Y) and a
 * luminance-alpha texture (interleaved V and U), into an RGBA texture of the output size.
 */
public class OffscreenRenderer extends BaseGpuFilter {
    private static final String YUV_FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D uvTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    float y = texture2D(inputImageTexture, textureCoordinate).r;\n" +
            "    vec4 vu = texture2D(uvTexture, textureCoordinate);\n" +
            "    float v = vu.r - 0.5;\n" +
            "    float u = vu.a - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}";

    private int uniformUvTexture;
    private int uvTexture = TextureLoader.NO_TEXTURE;
    private int frameWidth, frameHeight;
    private TextureFramebuffer framebuffer;

    public OffscreenRenderer() {
        super(NO_FILTER_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        uniformUvTexture = GLES20.glGetUniformLocation(getProgram(), "uvTexture");
        // A new GL context: the ids of an earlier framebuffer mean nothing in it.
        framebuffer = null;
    }

    /**
     * Takes the size of the incoming frames (before rotation).
     */
    public void setSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * A new output size drops the framebuffer; the next render makes one of that size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (framebuffer != null && (width != outputWidth || height != outputHeight)) {
            framebuffer.destroy();
            framebuffer = null;
        }
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Draws the two planes into the framebuffer and returns its texture.
     */
    public int render(int yTexture, int uvTexture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (framebuffer == null) {
            framebuffer = new TextureFramebuffer(outputWidth > 0 ? outputWidth : frameWidth,
                    outputHeight > 0 ? outputHeight : frameHeight);
        }
        this.uvTexture = uvTexture;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebuffer());
        onDraw(yTexture, vertexBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return framebuffer.getTexture();
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture);
        GLES20.glUniform1i(uniformUvTexture, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
    }
}
