package app.colorpicker

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import com.torletro.clgpuimage.TextureLoader
import com.torletro.youperfect.pfphotoedit.GLUtility
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Draws the dropper glass over the image and, on each draw, samples the pixel under the touch
 * point for the listener.
 */
class DropperRenderer(
    /**
     * The width of the render surface, in pixels.
     */
    var width: Int,
    /**
     * The height of the render surface, in pixels.
     */
    var height: Int
) {
    interface DropperListener {
        fun onColorDropped(color: Int)
        fun onDropperEmpty()
    }

    private var vertexBuffer: FloatBuffer? = null
    private var textureBuffer: FloatBuffer = GLUtility.generateVertexBuffer(
        DropperGeometry.getTextureCoords(width, height)
    )

    // Dropper region coords
    private val centerOffset: PointF =
        if (width > height) PointF(0f, (height.toFloat() - width.toFloat()) / width.toFloat())
        else PointF((width.toFloat() - height.toFloat()) / height.toFloat(), 0f)

    /**
     * The largest of the two sides.
     */
    private val maxDimension =
        if (width >= height) width else height

    /**
     * Number of coordinates per vertex in vertexBuffer.
     */
    private val coordsPerVertex = 3
    /**
     * Stride in bytes: 3 floats x 4 bytes = 12.
     */
    private val vertexStride = coordsPerVertex * 4 // 4 bytes per float
    private var vertexCount: Int = 0

    private var programId: Int = 0
    private var vertexShaderId: Int = 0
    private var fragmentShaderId: Int = 0

    private var texCoordHandle: Int = 0
    private var colorHandle: Int = 0
    private var glassColorHandle: Int = 0
    private var positionHandle: Int = 0

    private var listener: DropperListener? = null

    private var touchX: Float = (width / 2).toFloat()
    private var touchY: Float = (height / 2).toFloat()
    private var normalizedX: Float = 0.toFloat() // Center x coordinate normalized in range (-1,1)
    private var normalizedY: Float = 0.toFloat() // Center y coordinate normalized in range (-1,1)

    /**
     * Bounds the touch position must lie in for a color to be reported.
     */
    private var bounds: RectF? = null
    private var paused: Boolean = false

    var dropColor: Int = Color.WHITE
        private set

    /**
     * -0x1000000 is opaque black; glassColorRgba starts as black at 0.4 alpha, so the two differ
     * until setGlassColor is called.
     */
    var glassColor = -0x1000000
        private set

    private val colorRgba = floatArrayOf(1f, 1f, 1f, 1f)
    private val glassColorRgba = floatArrayOf(0f, 0f, 0f, 0.4f)

    init {
        setVertexCoordinates(
            DropperGeometry.getVertexCoords(width, height)
        )
    }

    /**
     * Converts the coordinates in pixels to normalized coordinates (in range (-1, 1)).
     */
    private fun toNormalized(x: Float, y: Float): PointF {
        // Both axes use the longer side and Y is flipped against the surface height. Example: with
        // max and height 2000, pixel (1000, 500) maps to (0, 0.5).
        return PointF(x / this.maxDimension * 2f - 1f, (height - y) / maxDimension * 2f - 1f)
    }

    /**
     * @return The dropped color as an ARGB int-type color.
     */
    val color: Int
        get() = Color.argb(
            (colorRgba[3] * 255).toInt(),
            (colorRgba[0] * 255).toInt(),
            (colorRgba[1] * 255).toInt(),
            (colorRgba[2] * 255).toInt()
        )

    fun getFragmentShaderSource(): String {
        return TextureLoader.readShaderFromResource(R.raw.shader_dropper_fragment)
    }

    fun getVertexShaderSource(): String {
        return TextureLoader.readShaderFromResource(R.raw.ymk_shader_dropper_vertex)
    }

    /**
     * Returns true if the touch position (x, y) lies inside the dropper's initial circle.
     */
    fun isInRange(x: Float, y: Float): Boolean {
        val normalizedPos = toNormalized(x, y)
        val judge = PointF(normalizedPos.x, normalizedPos.y)
        judge.offset(-centerOffset.x, -centerOffset.y)
        // 0.15 (as a float widened to double) matches the half-size of the drawn quad.
        return Math.sqrt((judge.x * judge.x + judge.y * judge.y).toDouble()) < 0.15000000596046448
    }

    /**
     * Whether the touch position lies strictly inside [bounds].
     * False while no bounds are set.
     */
    private val isInsideBounds: Boolean
        get() = bounds != null &&
                touchX > bounds!!.left && touchX < bounds!!.right &&
                touchY > bounds!!.top && touchY < bounds!!.bottom

    fun draw() {
        // Draw nothing while paused
        if (paused) {
            return
        }

        if (programId == 0) {
            programId = TextureLoader.loadProgram(
                getVertexShaderSource(),
                getFragmentShaderSource()
            )
        }

        GLES20.glUseProgram(programId)

        // Locations are fetched again while any is 0; 0 is also a valid location, so this can
        // repeat each frame.
        if (colorHandle == 0 || glassColorHandle == 0 || texCoordHandle == 0 || positionHandle == 0) {
            colorHandle = GLES20.glGetUniformLocation(programId, "color")
            glassColorHandle = GLES20.glGetUniformLocation(programId, "glassColor")
            texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate")
            positionHandle = GLES20.glGetAttribLocation(programId, "vPosition")
        }

        // Read the output color from the touched position
        if (listener != null) {
            val pixelTransformValues = IntArray(1)
            val mapBuffer = IntBuffer.wrap(pixelTransformValues)
            // GL's origin is bottom-left, so Y is flipped against the surface height.
            GLES20.glReadPixels(
                touchX.toInt(), height - touchY.toInt(), 1,
                1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mapBuffer
            )

            val color = pixelTransformValues[0]
            // An all-zero read counts as empty, like a point outside the bounds.
            if (color != 0 && isInsideBounds) {
                // Bytes read as RGBA land little-endian as ABGR in the int; swapping red and blue
                // gives Android's ARGB.
                val a = color and 0xff00ff00.toInt()
                val r = color shl 16 and 0xff0000 // Shift red up to correct spot
                val b = color shr 16 and 0xff // Shift blue down to correct spot
                pixelTransformValues[0] = a or r or b
                listener!!.onColorDropped(pixelTransformValues[0])
            } else {
                listener!!.onDropperEmpty()
            }
        }

        // A square viewport of the longer side keeps the dropper round; this is why normalization
        // uses maxDimension.
        GLES20.glViewport(0, 0, maxDimension, maxDimension)

        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer)
        bindVertexAttribute(positionHandle, vertexBuffer)

        // Set color for drawing or the frag color
        GLES20.glUniform4fv(colorHandle, 1, colorRgba, 0)
        GLES20.glUniform4fv(glassColorHandle, 1, glassColorRgba, 0)

        // Enable a handle to the texture vertices
        GLES20.glEnableVertexAttribArray(texCoordHandle)

        // Enable transparency
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // Draw the dropper
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount)

        // Disable blending after drawing dropper
        GLES20.glDisable(GLES20.GL_BLEND)

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    /**
     * Release the shader program.
     */
    fun release() {
        // Detach shaders before deleting them
        GLES20.glDetachShader(programId, vertexShaderId)
        GLES20.glDetachShader(programId, fragmentShaderId)

        // Delete shader objects
        GLES20.glDeleteShader(vertexShaderId)
        GLES20.glDeleteShader(fragmentShaderId)

        // Delete program object
        GLES20.glDeleteProgram(programId)
    }

    fun setColor(value: Int) {
        colorRgba[3] = Color.alpha(value) / 255.0f
        colorRgba[0] = Color.red(value) / 255.0f
        colorRgba[1] = Color.green(value) / 255.0f
        colorRgba[2] = Color.blue(value) / 255.0f
        this.dropColor = value
    }

    fun setGlassColor(value: Int) {
        glassColorRgba[3] = Color.alpha(value) / 255.0f
        glassColorRgba[0] = Color.red(value) / 255.0f
        glassColorRgba[1] = Color.green(value) / 255.0f
        glassColorRgba[2] = Color.blue(value) / 255.0f
        this.glassColor = value
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    private fun bindVertexAttribute(handleIndex: Int, bufferArray: FloatBuffer?) {
        // Only logs; a null buffer still throws at the next line.
        if (bufferArray == null) Log.debug("YMKDropper", "BufferArray is null.")
        // Prepare the triangle coordinate data
        bufferArray!!.position(0)
        GLES20.glVertexAttribPointer(
            handleIndex,
            coordsPerVertex,
            GLES20.GL_FLOAT,
            false,
            vertexStride,
            bufferArray
        )
        GLES20.glEnableVertexAttribArray(handleIndex)
    }

    fun setBounds(bound: RectF?) {
        bounds = bound
    }

    fun setVertexCoordinates(vertexCoordinates: FloatArray) {
        vertexCount = vertexCoordinates.size / coordsPerVertex
        vertexBuffer = GLUtility.generateVertexBuffer(vertexCoordinates)
    }

    fun setPosition(positionIntX: Float, positionIntY: Float) {
        touchX = positionIntX
        touchY = positionIntY
        val position = toNormalized(positionIntX, positionIntY)
        normalizedX = position.x
        normalizedY = position.y
        // Two triangles around the touch, ±0.15 wide, in the same vertex order as DropperGeometry.
        setVertexCoordinates(floatArrayOf(
            position.x - 0.15f, position.y + 0.15f, 0.0f,
            position.x - 0.15f, position.y - 0.15f, 0.0f,
            position.x + 0.15f, position.y - 0.15f, 0.0f, position.x - 0.15f,
            position.y + 0.15f, 0.0f, position.x + 0.15f, position.y - 0.15f,
            0.0f, position.x + 0.15f, position.y + 0.15f, 0.0f
        ))
    }

    fun setDropperListener(listener: DropperListener?) {
        this.listener = listener
    }

    companion object
}
