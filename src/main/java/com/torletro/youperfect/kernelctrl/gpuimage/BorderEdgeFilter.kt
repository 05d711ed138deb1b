/*
 * Turns a mask texture into a colored border: the shader maps each input red value to the border
 * color at full alpha, to a linear alpha ramp, or to zero alpha, and the strength sets the ramp's
 * lower end. onInit must run first to look up uniform locations. onDraw then clears the target to
 * transparent and uploads strength and color before the base draw.
 */
package com.torletro.youperfect.kernelctrl.gpuimage

import android.opengl.GLES20
import com.torletro.clgpuimage.BaseGpuFilter
import java.nio.FloatBuffer

/**
 * Paints the border color over the input texture, with an alpha derived from its red channel.
 */
class BorderEdgeFilter : BaseGpuFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    //language="GLSL"
    """precision mediump float;
 
 varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D sourceImageTexture;
 uniform vec3 borderColor;
 uniform int blendWithSource;
 uniform float borderStrength;
 
 void main()
 {
    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    vec4 textureColor2 = texture2D(sourceImageTexture, textureCoordinate);
    
    float thresholdUp = 0.05;
    float thresholdDown = 0.045 - ((1.0 - borderStrength * borderStrength) / 1.0 * 0.01);
    
    if (textureColor.r != 0.0 && textureColor.r >= thresholdUp) {
        textureColor = vec4(borderColor.rgb, 1.0);
    } else if (textureColor.r >= thresholdDown && textureColor.r < thresholdUp) {
        textureColor = vec4(borderColor.rgb, (textureColor.r - thresholdDown) / (thresholdUp - thresholdDown));
    } else {
        textureColor = vec4(borderColor.rgb, 0.0);
    }
    
    if (blendWithSource == 1)
        gl_FragColor = mix (textureColor, textureColor2, textureColor2.a);
    else
        gl_FragColor = textureColor;
}"""
) {
    private var sourceImageTextureLocation = -1
    private var blendWithSourceLocation = -1
    private var borderStrengthLocation = -1
    private var borderColorLocation = -1
    /**
     * Only its square reaches the shader: thresholdDown = 0.045 - (1 - s*s) * 0.01. With 0.5 that
     * gives 0.0375, so red 0.04375 gets alpha 0.5. With 1.0 the ramp narrows to 0.045..0.05.
     */
    private var borderStrength = 0.5f
    /**
     * RGB in 0..1; glUniform3fv reads three floats from this array.
     */
    private var borderColor = floatArrayOf(0.0f, 1.0f, 0.0f)

    fun setBorderColor(newColor: FloatArray) {
        borderColor = newColor
    }

    fun setBorderStrength(newStrength: Float) {
        borderStrength = newStrength
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        GLES20.glUseProgram(getProgram())
        // Clearing first leaves any pixel the quad does not cover fully transparent.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // With 0 the shader outputs the thresholded color without mixing in the source texture.
        GLES20.glUniform1i(blendWithSourceLocation, 0)
        GLES20.glUniform1f(borderStrengthLocation, borderStrength)
        GLES20.glUniform3fv(borderColorLocation, 1, borderColor, 0)
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    override fun onInit() {
        super.onInit()
        sourceImageTextureLocation = GLES20.glGetUniformLocation(getProgram(), "sourceImageTexture")
        blendWithSourceLocation = GLES20.glGetUniformLocation(getProgram(), "blendWithSource")
        borderStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "borderStrength")
        borderColorLocation = GLES20.glGetUniformLocation(getProgram(), "borderColor")
    }
}
