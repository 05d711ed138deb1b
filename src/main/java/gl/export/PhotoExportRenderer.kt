/*
 * Draws one bitmap through a GPU filter as a quad that fills the viewport. Callers queue work such
 * as texture uploads and resource release, and onDrawFrame runs those tasks before it draws, so
 * the GL calls happen on whichever thread draws the frame. textureId and framebufferId hold the
 * shared GL state, and -1 means that nothing is allocated. onSurfaceCreated must run first so the
 * filter is initialised, and onSurfaceChanged then sets the viewport and the filter's output size.
 */
package gl.export

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.torletro.clgpuimage.BaseGpuFilter
import com.torletro.clgpuimage.GLVertexConstants
import com.torletro.clgpuimage.Rotation
import com.torletro.clgpuimage.TextureLoader
import com.pf.common.utility.Log
import texture.TextureCoords
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class PhotoExportRenderer(private val filter: BaseGpuFilter) : GLSurfaceView.Renderer {
    var width = 0
    var height = 0
    var enableNearest = false
    private var textureId = -1
    private var framebufferId = -1

    // tasks drained on the GL thread before drawing
    private val pendingTasks: Queue<Runnable> = ConcurrentLinkedQueue()

    /**
     * Direct, native-order buffer sized at 4 bytes per float and rewound to 0, so the filter reads
     * it from the start.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(GLVertexConstants.VERTEX_COORDS.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()
        .apply { put(GLVertexConstants.VERTEX_COORDS).position(0) }

    private val texCoordBuffer: FloatBuffer = ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()
        .apply {
            put(TextureCoords.getRotation(Rotation.NORMAL, false, true)).position(0)
        }

    private val lazyBuffer: FloatBuffer by lazy {
        ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    }

    init {
        lazyBuffer.put(TextureCoords.getRotation(Rotation.NORMAL, false, false))
    }

    /**
     * Deletes an object only when its id is not -1 and then resets the id to -1, so a second call
     * does nothing.
     */
    private fun releaseResources() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = -1
        }
        if (framebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(framebufferId), 0)
            framebufferId = -1
        }
    }

    /**
     * The release goes to the back of the queue and the whole queue is drained on the calling
     * thread, so any uploads queued earlier run before the release.
     */
    fun releaseOnGlThread() {
        enqueue { this.releaseResources() }
        drainQueue(pendingTasks)
    }

    private fun drainQueue(queue: Queue<Runnable>) {
        synchronized(queue) {
            // poll returns null once the queue is empty, and the elvis operator then breaks the
            // loop; tasks run in the order they were added.
            while (true) queue.poll()?.run() ?: break
        }
    }

    private fun enqueue(runnable: Runnable) {
        pendingTasks.add(runnable)
    }

    fun drawFrame() {
        onDrawFrame(null)
    }

    fun setBitmap(bitmap: Bitmap, isRecycleEnabled: Boolean) {
        queueBitmap(bitmap, isRecycleEnabled, false)
    }

    /**
     * Width, height and filtering are set inside the task, so they change only when the task runs
     * at the next draw. The current textureId is passed to TextureLoader along with the bitmap.
     */
    fun queueBitmap(bitmap: Bitmap, isRecycleEnabled: Boolean, _enableNearest: Boolean) {
        enqueue {
            try {
                width = bitmap.width
                height = bitmap.height
                enableNearest = _enableNearest
                textureId = TextureLoader.loadTexture(bitmap, textureId, isRecycleEnabled, enableNearest)
            } catch (e: Exception) {
                // If the upload fails, the texture is deleted and its id reset, so the next draw
                // passes -1 to the filter.
                if (textureId != -1) GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                textureId = -1
                Log.wtfFromThrowable(TAG, e)
            }
        }
    }

    override fun onDrawFrame(unused: GL10?) {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Queued tasks run after the clear and before the draw, so a bitmap queued before this
        // frame is uploaded and drawn in the same frame.
        drainQueue(pendingTasks)
        filter.onDraw(textureId, vertexBuffer, texCoordBuffer)
    }

    override fun onSurfaceChanged(unused: GL10?, _width: Int, _height: Int) {
        GLES20.glViewport(0, 0, _width, _height)
        // The filter's program is made current before the filter gets its new output size.
        GLES20.glUseProgram(filter.getProgram())
        filter.onOutputSizeChanged(_width, _height)
    }

    override fun onSurfaceCreated(unused: GL10?, cfg: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        filter.init()
    }

    companion object {
        private const val TAG = "GLPhotoExportRenderer"
    }
}
