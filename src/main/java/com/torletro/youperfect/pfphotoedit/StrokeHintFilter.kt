/*
 * Draws a stroke hint over the scene with shaders read from raw resources, on a quad sized to the
 * image's aspect ratio by CoordinateUtils. Color and glass color are kept as normalized RGBA
 * arrays, and sharpness and stroke size as floats; all of them are uploaded as uniforms on each
 * draw. show and hide set progress, which both gates drawing and is sent as the alpha uniform.
 * onInit must run on the program before onDraw, since it looks up the handles the draw uses.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import java.nio.FloatBuffer

class StrokeHintFilter(context: Context, width: Int, height: Int) :
    BaseFilter(context,
        CoordinateUtils.vertexCoordinates(width, height)
    ) {
    private var colorHandle = 0
    private var glassColorHandle = 0
    private var alphaHandle = 0
    private var sharpnessHandle = 0
    private var strokeSizeHandle = 0
    private var textureCoordinateHandle = 0
    private var progress = 0f
    private var sharpness = 0f
    private var strokeSize = 0f
    /**
     * Texture coordinates come from CoordinateUtils, so the texture spans the shorter side and
     * overflows the longer one, like the positions.
     */
    private var vertexBuffer: FloatBuffer = GLUtility.generateVertexBuffer(CoordinateUtils.textureCoordinates(width, height))
    private val colorRgba = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
    private var color = Color.WHITE
    private val glassColorRgba = floatArrayOf(0.0f, 0.0f, 0.0f, 0.4f)
    private var glassColor = Color.WHITE
    fun show() {
        progress = 1f
    }

    fun hide() {
        progress = 0f
    }

    fun setColor(color: Int) {
        // Channels go from 0..255 to 0..1: Color.argb(128, 255, 0, 0) becomes 1, 0, 0 and about
        // 0.5.
        colorRgba[3] = Color.alpha(color) / 255f
        colorRgba[0] = Color.red(color) / 255f
        colorRgba[1] = Color.green(color) / 255f
        colorRgba[2] = Color.blue(color) / 255f
        this.color = color
    }

    fun setGlassColor(color: Int) {
        glassColorRgba[3] = Color.alpha(color) / 255f
        glassColorRgba[0] = Color.red(color) / 255f
        glassColorRgba[1] = Color.green(color) / 255f
        glassColorRgba[2] = Color.blue(color) / 255f
        glassColor = color
    }

    fun setSharpness(sharpness: Float) {
        this.sharpness = sharpness
    }

    fun setStrokeSize(strokeSize: Float) {
        this.strokeSize = strokeSize
    }

    override val vertexShaderCode: String
        get() = readShaderFromResource(R.raw.shader_stroke_hint_vertex)

    override val fragmentShaderCode: String
        get() = readShaderFromResource(R.raw.shader_stroke_hint_fragment)

    override fun onInit() {
        // A name that is not active in the shader gives -1, and GL ignores uniform calls made with
        // -1.
        colorHandle = GLES20.glGetUniformLocation(mProgram, "color")
        glassColorHandle = GLES20.glGetUniformLocation(mProgram, "glassColor")
        alphaHandle = GLES20.glGetUniformLocation(mProgram, "alpha")
        sharpnessHandle = GLES20.glGetUniformLocation(mProgram, "sharpness")
        strokeSizeHandle = GLES20.glGetUniformLocation(mProgram, "strokeSize")
        textureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate")
    }

    override fun onRelease() {}
    override fun onDraw(textureId: Int, getDraw: Boolean, gpuImageFrameBuffer: TextureFramebuffer) {
        // Hidden means progress 0, so nothing is drawn or blended.
        if (progress <= 0f) {
            return
        }
        // Two floats per vertex, 8 bytes apart, matching the texture coordinate array.
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8,
            vertexBuffer)
        GLES20.glUniform4fv(colorHandle, 1, colorRgba, 0)
        GLES20.glUniform4fv(glassColorHandle, 1, glassColorRgba, 0)
        GLES20.glUniform1f(alphaHandle, progress)
        GLES20.glUniform1f(sharpnessHandle, sharpness)
        GLES20.glUniform1f(strokeSizeHandle, strokeSize)
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        super.onDraw(textureId, getDraw, gpuImageFrameBuffer)
        // Blending and the texture coordinate array are turned off after the base draw so they do
        // not leak into other filters.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle)
    }
}
