/*
 * Renders the input image, either alone or split against a second texture at a vertical separator
 * in texture x, with an optional white separator line. onInit looks up the uniform locations and
 * writes default values. The setters then pass values through those locations, so they depend on
 * onInit having run. onDraw binds the compare texture to unit 1 before the base class draws.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

public class CompareSplitFilter extends BaseGpuFilter {

    /**
     * Id of uniform of compare split texture
     */
    public int compareImageTextureLocation;

    public int originOnLeftLocation;

    /**
     * Read only in onInit, so changing it later has no effect unless onInit runs again.
     */
    public boolean drawCompare;

    /**
     * Id of uniform of compare split location
     */
    public int separatorPositionLocation;

    public int separatorHalfWidthLocation;

    public int drawCompareLocation;

    public int drawLineLocation;

    /**
     * Read only in onInit, so changing it later has no effect unless onInit runs again.
     */
    public boolean drawLine;

    /**
     * Compare texture, -1 when none is set
     */
    public int compareTexture = -1;


    public CompareSplitFilter(boolean drawCompare, boolean drawLine) {
        // The fragment shader tests for the line first, so the white line covers both images. When
        // is_draw_compare is 0, only the input image is shown and the separator side is ignored.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "\n" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                "precision highp float;\n" +
                "#else\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D compare_image_texture;\n" +
                " \n" +
                "uniform int is_origin_on_left;\n" +
                "uniform float separator_position; \n" +
                "uniform float separator_half_width; \n" +
                " \n" +
                "uniform int is_draw_compare;\n" +
                "uniform int is_draw_line;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    if (is_draw_line == 1 && abs(textureCoordinate.x - separator_position) < separator_half_width) \n" +
                "    { \n"+
                "        gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0); \n" +
                "        return; \n" +
                "    } \n" +
                "    if (is_draw_compare == 0)     { \n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate); \n"+
                "        return; \n" +
                "    } \n" +
                "    vec4 result; \n" +
                "    if (is_origin_on_left == 1)\n" +
                "    {\n" +
                "        if (textureCoordinate.x < separator_position) \n" +
                "            result = texture2D(compare_image_texture, textureCoordinate); \n" +
                "        else \n" +
                "            result = texture2D(inputImageTexture, textureCoordinate); \n" +
                "    }\n"+
                "    else\n" +
                "    {\n" +
                "        if (textureCoordinate.x < separator_position) \n" +
                "            result = texture2D(inputImageTexture, textureCoordinate); \n" +
                "        else \n" +
                "            result = texture2D(compare_image_texture, textureCoordinate); \n" +
                "    }\n"+
                " \n" +
                "    gl_FragColor = result; \n" +
                "}");
        this.drawCompare = drawCompare;
        this.drawLine = drawLine;
    }

    public void setOriginOnLeft(boolean originOnLeft) {
        // At 1, the shader samples compare_image_texture where x < separator_position and the
        // input elsewhere. At 0, the two sides are swapped.
        setInteger(originOnLeftLocation, (originOnLeft) ? 1 : 0);
    }

    public void setCompareTexture(int texture) {
        compareTexture = texture;
    }

    public void setSeparatorPosition(float position) {
        // Clamped to [0, 1]. For example, 1.3 becomes 1.0, which with the default side shows the
        // compare texture on every x below 1.
        setFloat(separatorPositionLocation, Math.max(0.0f, Math.min(1.0f, position)));
    }

    public void setSeparatorHalfWidth(float width) {
        // The width is halved and clamped to [0, 0.5]. For example, the default 0.01 becomes
        // 0.005, so the line covers |x - position| < 0.005.
        setFloat(separatorHalfWidthLocation, Math.max(0.0f, Math.min(0.5f, 0.5f * width)));
    }

    @Override
    public void onDraw() {
        // A value of -1 means no compare texture, so nothing is bound to unit 1.
        if (compareTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, compareTexture);
            // The sampler value 1 must match GL_TEXTURE1, which was activated above.
            GLES20.glUniform1i(compareImageTextureLocation, 1);
        }
        super.onDraw();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit so that the lookups use the filter's program.
        compareImageTextureLocation = GLES20.glGetUniformLocation(getProgram(), "compare_image_texture");
        originOnLeftLocation = GLES20.glGetUniformLocation(getProgram(), "is_origin_on_left");
        separatorPositionLocation = GLES20.glGetUniformLocation(getProgram(), "separator_position");
        separatorHalfWidthLocation = GLES20.glGetUniformLocation(getProgram(), "separator_half_width");
        drawCompareLocation = GLES20.glGetUniformLocation(getProgram(), "is_draw_compare");
        drawLineLocation = GLES20.glGetUniformLocation(getProgram(), "is_draw_line");
        // The defaults put the split at the center, with the compare texture on the left and a
        // line of half-width 0.005.
        setOriginOnLeft(true);
        setSeparatorPosition(0.5f);
        setSeparatorHalfWidth(0.01f);
        // The flags are sent once here, from the values given to the constructor.
        setInteger(drawCompareLocation, (drawCompare) ? 1 : 0);
        setInteger(drawLineLocation, (drawLine) ? 1 : 0);
    }
}
