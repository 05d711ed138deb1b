/*
 * Draws up to ten rectangles over the input image. A fragment shader outlines each rectangle in
 * the border color, or the one at selectedIndex in the highlight color. When borders are shown, it
 * also blends overlayColor over everything outside all rectangles. Callers set the public color,
 * width, flag and index fields and pass rectangles through setRects. onInit finds uniform
 * locations, onDrawArraysPre uploads every uniform from the fields, and onOutputSizeChanged turns
 * fixed dp widths into texture-coordinate widths. Blending with source alpha is enabled once the
 * filter is initialized.
 */
package com.torletro.youperfect.kernelctrl.gpuimage

import android.graphics.RectF
import android.opengl.GLES20
import com.torletro.clgpuimage.BaseGpuFilter
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import java.nio.FloatBuffer
import kotlin.math.min

class RectOverlayFilter : BaseGpuFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    // language=GLSL
    """
            precision mediump float;
            varying vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;

            uniform vec4 overlayColor;
            uniform vec4 borderColor;
            uniform vec4 highlightColor;
            uniform vec2 rects[20];
            uniform int selectedIndex;
            uniform float borderWidth;
            uniform float borderWidthY;
            uniform float highlightWidth;
            uniform float highlightWidthY;
            uniform bool showBorder;
            uniform bool showHighlight;

            void main() {
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                bool isInsideAnyBox = false;
                bool isOnBorder = false;
                bool isOnHighlight = false;

                for (int i = 0; i < 10; i++) {
                    vec2 topLeft = rects[i * 2];
                    vec2 bottomRight = rects[i * 2 + 1];
                    if (topLeft == vec2(0.0) && bottomRight == vec2(0.0)) continue;

                    float widthX = (i == selectedIndex) ? highlightWidth : borderWidth;
                    float widthY = (i == selectedIndex) ? highlightWidthY : borderWidthY;
                    float halfWidth = widthX;

                    bool inside = textureCoordinate.x >= topLeft.x && textureCoordinate.x <= bottomRight.x &&
                                  textureCoordinate.y >= topLeft.y && textureCoordinate.y <= bottomRight.y;

                    if (inside) {
                        isInsideAnyBox = true;

                        bool onVertical = abs(textureCoordinate.x - topLeft.x) < widthX ||
                                          abs(textureCoordinate.x - bottomRight.x) < widthX;

                        bool onHorizontal = abs(textureCoordinate.y - topLeft.y) < widthY ||
                                            abs(textureCoordinate.y - bottomRight.y) < widthY;

                        bool onEdge = (onVertical && textureCoordinate.y >= topLeft.y && textureCoordinate.y <= bottomRight.y) ||
                                      (onHorizontal && textureCoordinate.x >= topLeft.x && textureCoordinate.x <= bottomRight.x);

                        bool onCorner = distance(textureCoordinate, topLeft) < halfWidth ||
                                        distance(textureCoordinate, vec2(bottomRight.x, topLeft.y)) < halfWidth ||
                                        distance(textureCoordinate, vec2(topLeft.x, bottomRight.y)) < halfWidth ||
                                        distance(textureCoordinate, bottomRight) < halfWidth;

                        if (onEdge || onCorner) {
                            if (i == selectedIndex && showHighlight) {
                                isOnHighlight = true;
                            } else if (!isOnHighlight && showBorder) {
                                isOnBorder = true;
                            }
                        }
                    }
                }

                if (isOnHighlight) {
                    gl_FragColor = highlightColor;
                } else if (isOnBorder) {
                    gl_FragColor = borderColor;
                } else if (isInsideAnyBox || !showBorder) {
                    gl_FragColor = baseColor;
                } else {
                    gl_FragColor = mix(baseColor, overlayColor, overlayColor.a);
                }
            }
        """
) {
    // Each location stays -1 before onInit, and also when the shader has no active uniform of that
    // name; every upload skips a negative location.
    var overlayColorLocation: Int = -1
    var borderColorLocation: Int = -1
    var highlightColorLocation: Int = -1
    var rectsLocation: Int = -1
    var selectedIndexLocation: Int = -1
    var borderWidthLocation: Int = -1
    var borderWidthYLocation: Int = -1
    var highlightWidthLocation: Int = -1
    var highlightWidthYLocation: Int = -1
    var showBorderLocation: Int = -1
    var showHighlightLocation: Int = -1

    // RGBA; its alpha is the mix factor outside the rectangles, so 0.5 averages the image with
    // this color.
    var overlayColor: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 0.5f)
    var borderColor: FloatArray = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
    var highlightColor: FloatArray = floatArrayOf(0.0902f, 0.9961f, 0.7529f, 1.0f)

    var rectCount: Int = 0
    // Four floats per rectangle, which the shader reads as two vec2s: (left, top) then (right,
    // bottom) in texture coordinates. The shader skips an all-zero rectangle.
    var rects: FloatArray = FloatArray(10 * 4) // Support up to 10 rectangles
    // Index of the rectangle drawn with highlight widths and color; -1 matches none.
    var selectedIndex: Int = -1

    // Besides outlines, showBorder turns on the dimming outside the rectangles; when it is false,
    // the area outside keeps the input color.
    var showBorder: Boolean = false
    var showHighlight: Boolean = false

    // Widths are fractions of the texture, not pixels; onOutputSizeChanged recomputes all four.
    var borderWidth: Float = 1.0f
    var borderWidthY: Float = 1.0f
    var highlightWidth: Float = 1.0f
    var highlightWidthY: Float = 1.0f

    // The computed widths are divided by this, so it must be nonzero and set before
    // onOutputSizeChanged to take effect.
    var scale: Float = 1.0f

    fun setRects(rectList: List<RectF>) {
        // Rectangles past the tenth are dropped; rectCount is the number of filled slots.
        rectCount = min(rectList.size, 10)
        for (i in 0 until rectCount) {
            val r: RectF = rectList[i]
            rects[i * 4] = r.left        // left  (0~1)
            rects[i * 4 + 1] = r.top     // top   (0~1)
            rects[i * 4 + 2] = r.right   // right (0~1)
            rects[i * 4 + 3] = r.bottom  // bottom(0~1)
        }
        // Clear the unused slots.
        for (i in rectCount until 10) {
            // Zeroed slots match the shader's skip test, so rectangles left over from an earlier,
            // longer list disappear.
            val offset: Int = i * 4
            rects[offset] = 0f
            rects[offset + 1] = 0f
            rects[offset + 2] = 0f
            rects[offset + 3] = 0f
        }
        // The GL call is queued with runOnDraw rather than made here; onDrawArraysPre also uploads
        // the same array on each draw.
        runOnDraw {
            if (rectsLocation >= 0) {
                // The count is in vec2 units: 10 rectangles times 2 corners gives 20, matching
                // rects[20] in the shader.
                GLES20.glUniform2fv(rectsLocation, 10 * 2, rects, 0)
                checkGlError("glUniform2fv rectsLocation")
            }
        }
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    // Binds the program and pushes every field to its uniform on each draw, so field changes show
    // up on the next frame without extra calls.
    override fun onDrawArraysPre() {
        GLES20.glUseProgram(getProgram())

        if (overlayColorLocation >= 0) {
            GLES20.glUniform4fv(overlayColorLocation, 1, overlayColor, 0)
        }
        if (borderColorLocation >= 0) {
            GLES20.glUniform4fv(borderColorLocation, 1, borderColor, 0)
        }
        if (highlightColorLocation >= 0) {
            GLES20.glUniform4fv(highlightColorLocation, 1, highlightColor, 0)
        }

        if (rectsLocation >= 0) {
            // The size check keeps glUniform2fv from reading past the array if rects was replaced
            // by a shorter one.
            if (rects.size >= 10*4) {
                GLES20.glUniform2fv(rectsLocation, 10 * 2, rects, 0)
            }
        }

        if (selectedIndexLocation >= 0) {
            GLES20.glUniform1i(selectedIndexLocation, selectedIndex)
        }

        if (borderWidthLocation >= 0) {
            GLES20.glUniform1f(borderWidthLocation, borderWidth)
        }

        if (borderWidthYLocation >= 0) {
            GLES20.glUniform1f(borderWidthYLocation, borderWidthY)
        }

        if (highlightWidthLocation >= 0) {
            GLES20.glUniform1f(highlightWidthLocation, highlightWidth)
        }

        if (highlightWidthYLocation >= 0) {
            GLES20.glUniform1f(highlightWidthYLocation, highlightWidthY)
        }

        if (showBorderLocation >= 0) {
            // GLSL bool uniforms are set with glUniform1i, using 0 for false and 1 for true.
            GLES20.glUniform1i(showBorderLocation, if (showBorder) 1 else 0)
        }

        if (showHighlightLocation >= 0) {
            GLES20.glUniform1i(showHighlightLocation, if (showHighlight) 1 else 0)
        }
    }

    override fun onInit() {
        super.onInit()
        overlayColorLocation = GLES20.glGetUniformLocation(getProgram(), "overlayColor")
        borderColorLocation = GLES20.glGetUniformLocation(getProgram(), "borderColor")
        highlightColorLocation = GLES20.glGetUniformLocation(getProgram(), "highlightColor")
        rectsLocation = GLES20.glGetUniformLocation(getProgram(), "rects")
        selectedIndexLocation = GLES20.glGetUniformLocation(getProgram(), "selectedIndex")
        borderWidthLocation = GLES20.glGetUniformLocation(getProgram(), "borderWidth")
        borderWidthYLocation = GLES20.glGetUniformLocation(getProgram(), "borderWidthY")
        highlightWidthLocation = GLES20.glGetUniformLocation(getProgram(), "highlightWidth")
        highlightWidthYLocation = GLES20.glGetUniformLocation(getProgram(), "highlightWidthY")
        showBorderLocation = GLES20.glGetUniformLocation(getProgram(), "showBorder")
        showHighlightLocation = GLES20.glGetUniformLocation(getProgram(), "showHighlight")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Blending weighs output by its alpha, so the alpha of each color field also controls how
        // it combines with what is already in the target.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        // Skips the update for an empty output, which would otherwise divide by zero.
        if (outputWidth <= 0 || outputHeight <= 0) return
        val min = min(outputWidth, outputHeight).toFloat()
        // Width in x texture units: with dpToPx(2) = 6 on a 1080x1920 output and scale 1,
        // borderWidth = 6 / 1080 ≈ 0.00556.
        borderWidth = ResourceUtils.dpToPx(2) / min / scale
        // Rescaled for y: 0.00556 * 1080 / 1920 ≈ 0.003125, again 6 px, because the y axis spans
        // more pixels.
        borderWidthY = borderWidth * width / height
        highlightWidth = ResourceUtils.dpToPx(3) / min / scale
        highlightWidthY = highlightWidth * width / height
    }

    // Loops until glGetError returns GL_NO_ERROR, logging each queued error code in hex under the
    // label.
    fun checkGlError(label: String?) {
        var error: Int
        while ((GLES20.glGetError().also { error = it }) != GLES20.GL_NO_ERROR) {
            Log.error("OpenGL", label + ": glError 0x" + Integer.toHexString(error))
        }
    }

    companion object
}
