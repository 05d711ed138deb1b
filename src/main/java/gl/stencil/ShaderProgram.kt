/*
 * Base class for a GL program. createProgram compiles the vertex and fragment sources that
 * subclasses supply, links them, and looks up the attribute and uniform locations every subclass
 * shares. It then calls cacheUniformLocations so the subclass can look up its own uniforms. The
 * handles stay 0 until createProgram runs. release gives the subclass a chance to clean up first,
 * then detaches and deletes both shaders and the program. Every call needs a current GL context on
 * the calling thread.
 */
package gl.stencil

import android.opengl.GLES20
import com.torletro.clgpuimage.TextureLoader
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

abstract class ShaderProgram {
    private var program: Int = 0
    private var vertexShader: Int = 0
    private var fragmentShader: Int = 0

    private var positionAttrib: Int = 0
    fun getPositionAttrib(): Int = positionAttrib

    private var textureCoordAttrib: Int = 0
    fun getTextureCoordAttrib(): Int = textureCoordAttrib

    private var mvpMatrixUniform: Int = 0
    fun getMvpMatrixUniform(): Int = mvpMatrixUniform

    private var colorUniform: Int = 0
    fun getColorUniform(): Int = colorUniform

    fun createProgram() {
        vertexShader = TextureLoader.loadShader(getVertexShaderSource(), GLES20.GL_VERTEX_SHADER)
        fragmentShader = TextureLoader.loadShader(getFragmentShaderSource(), GLES20.GL_FRAGMENT_SHADER)
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        // glGetAttribLocation and glGetUniformLocation return -1 when a name is absent or inactive
        // in the linked shaders.
        positionAttrib = GLES20.glGetAttribLocation(program, "vPosition")
        mvpMatrixUniform = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        textureCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate")
        colorUniform = GLES20.glGetUniformLocation(program, "vColor")
        // Runs only after linking, because uniform locations can be queried only on a linked
        // program.
        cacheUniformLocations()
    }

    /**
     * Subclasses that need another vertex stage can override this; otherwise the shared dropper
     * vertex shader is used.
     */
    open fun getVertexShaderSource(): String? = TextureLoader.readShaderFromResource(R.raw.shader_dropper_vertex)
    abstract fun getFragmentShaderSource(): String?
    abstract fun cacheUniformLocations()

    fun release() {
        // Called before any deletion, so the subclass can still use the program handle while it
        // cleans up.
        onRelease()
        GLES20.glDetachShader(program, vertexShader)
        GLES20.glDetachShader(program, fragmentShader)
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        GLES20.glDeleteProgram(program)
    }

    abstract fun onRelease()

    fun getProgram(): Int = program
}
