/*
 * Draws the input texture's alpha into the red channel of the output, with green, blue and alpha
 * set to 0, over a quad whose vertex positions are multiplied by a settable scale. onDraw builds a
 * scaled copy of the position buffer on every draw and hands it to the base filter's draw.
 */
package com.torletro.youperfect.kernelctrl.gpuimage

import com.torletro.clgpuimage.BaseGpuFilter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class AlphaExtractFilter : BaseGpuFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", //language=GLSL
    """ precision mediump float;

 varying highp vec2 textureCoordinate;
 uniform sampler2D inputImageTexture;

 void main()
 {
    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(textureColor.a, 0.0, 0.0, 0.0);
}"""
) {
    private var scale = 1f

    fun setScale(s: Float) {
        scale = s
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        // Only the first eight floats are read, four x,y vertices; scale 0.5 maps corner (-1, 1)
        // to (-0.5, 0.5), shrinking the quad toward the center.
        val newCubeData = floatArrayOf(
            cubeBuffer[0] * scale, cubeBuffer[1] * scale,
            cubeBuffer[2] * scale, cubeBuffer[3] * scale,
            cubeBuffer[4] * scale, cubeBuffer[5] * scale,
            cubeBuffer[6] * scale, cubeBuffer[7] * scale
        )
        val newCubeBuffer = ByteBuffer.allocateDirect(newCubeData.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        newCubeBuffer.put(newCubeData).position(0)
        super.onDraw(textureId, newCubeBuffer, textureBuffer)
    }
}
