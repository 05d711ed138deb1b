/*
 * Draws one solid-colored shape with the stencil fragment shader, passing it corner radius, box
 * width and box height as uniforms, along with per-vertex texture coordinates. Before drawing,
 * createProgram must have run and both the stencil color and the rounded texture buffer must be
 * set. Both are lateinit, so reading either one unset throws UninitializedPropertyAccessException.
 * draw binds the program and uploads the uniforms. It then points the two attributes at their
 * buffers, draws vertexCount vertices from vertexOffset as triangles, and disables the attributes
 * again.
 */
package gl.stencil

import android.opengl.GLES20
import com.torletro.clgpuimage.TextureLoader
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import java.nio.FloatBuffer

class StencilShader : ShaderProgram() {
    /**
     * Index of the first vertex passed to glDrawArrays; vertexCount is grouped by threes, so a
     * count of 6 draws two triangles.
     */
    var vertexOffset: Int = 0
    var vertexCount: Int = 0

    /**
     * Must hold at least four floats (RGBA), because glUniform4fv with count 1 reads four values
     * from index 0.
     */
    private lateinit var stencilColor: FloatArray
    fun setStencilColor(value: FloatArray) {
        stencilColor = value
    }

    fun getStencilColor(): FloatArray = stencilColor

    private var cornerRadiusUniform: Int = 0
    private var cornerRadius: Float = 0.0f
    fun setCornerRadius(value: Float) {
        cornerRadius = value
    }

    private var boxWidthUniform: Int = 0
    private var boxWidth: Float = 0.0f
    fun setBoxWidth(value: Float) {
        boxWidth = value
    }

    private var boxHeightUniform: Int = 0
    private var boxHeight: Float = 0.0f
    fun setBoxHeight(value: Float) {
        boxHeight = value
    }

    private lateinit var roundedTextureVertexBuffer: FloatBuffer
    fun getRoundedTextureVertexBuffer(): FloatBuffer = roundedTextureVertexBuffer

    fun setRoundedTextureVertexBuffer(buffer: FloatBuffer) {
        roundedTextureVertexBuffer = buffer
    }

    override fun getFragmentShaderSource(): String? = TextureLoader.readShaderFromResource(R.raw.shader_stencil_fragment)

    /**
     * createProgram calls this after linking; a name the shader does not use yields -1, and
     * glUniform1f calls on -1 are silently ignored.
     */
    override fun cacheUniformLocations() {
        cornerRadiusUniform = GLES20.glGetUniformLocation(getProgram(), "cornerRadius")
        boxWidthUniform = GLES20.glGetUniformLocation(getProgram(), "boxWidth")
        boxHeightUniform = GLES20.glGetUniformLocation(getProgram(), "boxHeight")
    }

    /**
     * This shader owns no GL objects beyond those the base class deletes.
     */
    override fun onRelease() = Unit

    fun draw(mvpMatrix: FloatArray, vertexBuffer: FloatBuffer) {
        GLES20.glUseProgram(getProgram())
        GLES20.glUniformMatrix4fv(getMvpMatrixUniform(), 1, false, mvpMatrix, 0)
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound here to
        // start at the first vertex.
        vertexBuffer.position(0)
        // Three floats per vertex (x, y, z), giving a stride of 3 × 4 = 12 bytes.
        GLES20.glVertexAttribPointer(getPositionAttrib(), 3, GLES20.GL_FLOAT, false, 12, vertexBuffer)
        GLES20.glUniform4fv(getColorUniform(), 1, getStencilColor(), 0)
        GLES20.glUniform1f(cornerRadiusUniform, cornerRadius)
        GLES20.glUniform1f(boxWidthUniform, boxWidth)
        GLES20.glUniform1f(boxHeightUniform, boxHeight)
        getRoundedTextureVertexBuffer().position(0)
        // Two floats per texture coordinate, giving a stride of 2 × 4 = 8 bytes; its vertices must
        // line up with those in vertexBuffer.
        GLES20.glVertexAttribPointer(
            getTextureCoordAttrib(),
            2,
            GLES20.GL_FLOAT,
            false,
            8,
            getRoundedTextureVertexBuffer()
        )
        // The arrays are enabled only for this draw and disabled right after, so later draws do
        // not read these client-side buffers.
        GLES20.glEnableVertexAttribArray(getTextureCoordAttrib())
        GLES20.glEnableVertexAttribArray(getPositionAttrib())
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexOffset, vertexCount)
        GLES20.glDisableVertexAttribArray(getPositionAttrib())
        GLES20.glDisableVertexAttribArray(getTextureCoordAttrib())
    }
}
