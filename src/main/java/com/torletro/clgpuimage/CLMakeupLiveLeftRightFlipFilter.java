package com.torletro.clgpuimage;

import android.opengl.GLES20;

/**
 * Mirrors the live camera picture left to right. The camera frame lies on its side, so in portrait
 * the picture's left and right are the texture's x axis, in landscape its y axis.
 */
public class CLMakeupLiveLeftRightFlipFilter extends BaseGpuFilter {
    public enum FLIP_MODE {
        FOR_PORTRAIT_ORIENTATION,
        FOR_LANDSCAPE_ORIENTATION
    }

    private static final String FLIP_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 flip;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 coordinate = mix(textureCoordinate, vec2(1.0) - textureCoordinate, flip);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, coordinate);\n" +
            "}";

    private FLIP_MODE flipMode = FLIP_MODE.FOR_PORTRAIT_ORIENTATION;
    private int flipLocation;

    public CLMakeupLiveLeftRightFlipFilter() {
        super(NO_FILTER_VERTEX_SHADER, FLIP_FRAGMENT_SHADER);
    }

    public void setFlipMode(FLIP_MODE mode) {
        flipMode = mode;
        if (isInitialized()) {
            applyFlipMode();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        flipLocation = GLES20.glGetUniformLocation(getProgram(), "flip");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyFlipMode();
    }

    private void applyFlipMode() {
        setFloatVec2(flipLocation, flipMode == FLIP_MODE.FOR_PORTRAIT_ORIENTATION ? new float[]{1f, 0f} : new float[]{0f, 1f});
    }
}
