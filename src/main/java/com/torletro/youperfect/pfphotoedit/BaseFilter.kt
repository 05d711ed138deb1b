package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.opengl.GLES20
import com.torletro.clgpuimage.TextureLoader
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer
import java.nio.FloatBuffer
import java.util.ArrayDeque

/**
 * Base of the layer editor's GL objects: one shader program (attribute vPosition, uniform
 * uMVPMatrix) drawing the vertex buffer, three floats a vertex. init() builds the program on the
 * GL thread; draw() runs the queued GL-thread tasks, sets the MVP matrix and hands on to onDraw().
 */
abstract class BaseFilter(context: Context?, vertexCoordinates: FloatArray) {
    @JvmField
    val mContext: Context? = context
    @JvmField
    var mProgram = 0
    @JvmField
    var mPositionHandle = 0
    @JvmField
    var mMVPMatrixHandle = 0
    @JvmField
    var mVertexBuffer: FloatBuffer = GLUtility.createFloatBuffer(vertexCoordinates)
    @JvmField
    var mVertexCount = vertexCoordinates.size / 3
    @JvmField
    var mMvpMatrix = FloatArray(16).also { android.opengl.Matrix.setIdentityM(it, 0) }
    @JvmField
    var mProjectionRect: RectF? = null
    /**
     * Seconds of the animation clock at this draw (animated layers read it).
     */
    @JvmField
    var timeStamp = 0.0

    private val runOnDrawQueue = ArrayDeque<Runnable>()
    private var initialized = false
    private var focus = false
    private var control = false
    private var front = false
    private var renderRequester: Runnable? = null

    abstract val vertexShaderCode: String

    abstract val fragmentShaderCode: String

    /**
     * Builds the program on the GL thread and hands on to onInit().
     */
    fun init(projectionRect: RectF?) {
        mProjectionRect = projectionRect
        mProgram = TextureLoader.loadProgram(vertexShaderCode, fragmentShaderCode)
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition")
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix")
        onInit()
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    open fun onInit() {}

    /**
     * Draws with this program: runs the queued tasks, takes a changed MVP matrix (onMVPMatrixChange)
     * and sets it, then onDraw(). Nothing is drawn before init() or without the stencil framebuffer.
     */
    fun draw(textureId: Int, viewMatrix: FloatArray?, mvpMatrix: FloatArray, flip: Boolean, frameBuffer: TextureFramebuffer?) {
        if (!initialized || frameBuffer == null) {
            return
        }
        GLES20.glUseProgram(mProgram)
        runPendingOnDrawTasks()
        if (!mvpMatrix.contentEquals(mMvpMatrix)) {
            mMvpMatrix = mvpMatrix.copyOf()
            onMVPMatrixChange(mMvpMatrix)
        }
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMvpMatrix, 0)
        onDraw(textureId, flip, frameBuffer)
    }

    /**
     * Draws the vertex buffer as triangles.
     */
    open fun onDraw(textureId: Int, flip: Boolean, frameBuffer: TextureFramebuffer) {
        setPositionVertexPtrArray(mPositionHandle, mVertexBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexCount)
        GLES20.glDisableVertexAttribArray(mPositionHandle)
    }

    open fun onMVPMatrixChange(mvpMatrix: FloatArray) {}

    /**
     * Frees the GL objects on the GL thread (onRelease(), then the program); pending tasks are
     * dropped.
     */
    fun release() {
        synchronized(runOnDrawQueue) {
            runOnDrawQueue.clear()
        }
        if (!initialized) {
            return
        }
        initialized = false
        onRelease()
        GLES20.glDeleteProgram(mProgram)
        mProgram = 0
    }

    open fun onRelease() {}

    fun setVertexCoordinates(coordinates: FloatArray) {
        mVertexBuffer = GLUtility.createFloatBuffer(coordinates)
        mVertexCount = coordinates.size / 3
    }

    fun readShaderFromResource(resId: Int): String = TextureLoader.readShaderFromResource(resId)

    fun runOnDraw(task: Runnable) {
        runOnDraw(task, false)
    }

    /**
     * Queues the task for the next draw on the GL thread; with unique, a task already waiting is
     * not queued again.
     */
    fun runOnDraw(task: Runnable, unique: Boolean) {
        synchronized(runOnDrawQueue) {
            if (!unique || !runOnDrawQueue.contains(task)) {
                runOnDrawQueue.add(task)
            }
        }
    }

    fun runPendingOnDrawTasks() {
        while (true) {
            val task = synchronized(runOnDrawQueue) { runOnDrawQueue.poll() } ?: return
            task.run()
        }
    }

    /**
     * Who redraws the surface this object is drawn on (its renderer sets it).
     */
    fun setRenderRequester(requester: Runnable?) {
        renderRequester = requester
    }

    fun requestRender() {
        renderRequester?.run()
    }

    /**
     * A focused object is drawn over the others, after them.
     */
    fun isFocus(): Boolean = focus

    fun setIsFocus(focus: Boolean) {
        this.focus = focus
    }

    /**
     * The control object (the selection frame) is drawn after every layer.
     */
    fun isControl(): Boolean = control

    fun setIsControl(control: Boolean) {
        this.control = control
    }

    fun isFront(): Boolean = front

    fun setIsFront(front: Boolean) {
        this.front = front
    }

    /**
     * Whether the object follows the photo's zoom and pan; an overlay such as the brush hint sets
     * false (the renderer draws focused objects over the view without the photo's zoom).
     */
    private var globalScaled = true

    fun isGlobalScaled(): Boolean = globalScaled

    fun setIsGlobalScaled(globalScaled: Boolean) {
        this.globalScaled = globalScaled
    }

    companion object {
        @JvmStatic
        fun setPositionVertexPtrArray(positionHandle: Int, vertexBuffer: FloatBuffer) {
            vertexBuffer.position(0)
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer)
            GLES20.glEnableVertexAttribArray(positionHandle)
        }

        /**
         * Writes the colour as normalized r, g, b, a into out.
         */
        @JvmStatic
        fun convertColor(out: FloatArray, color: Int) {
            out[0] = Color.red(color) / 255f
            out[1] = Color.green(color) / 255f
            out[2] = Color.blue(color) / 255f
            out[3] = Color.alpha(color) / 255f
        }
    }
}
