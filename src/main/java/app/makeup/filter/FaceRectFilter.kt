/*
 * Draws a marker around a rectangle: a bitmap with an icon in each corner is uploaded as a GL
 * texture and drawn over the output at that rectangle. updateFaceRect drives it all: it rebuilds
 * the bitmap only when there is none or the rectangle's aspect ratio changes, uploads the bitmap
 * into textureId, then rewrites vertexBuffer from the rectangle. onDraw draws nothing while
 * textureId is -1. The GL calls here need a current GL context.
 */
package app.makeup.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import com.torletro.clgpuimage.BaseGpuFilter
import com.torletro.clgpuimage.GLVertexConstants
import com.torletro.clgpuimage.TextureLoader
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import imaging.BitmapUtils

class FaceRectFilter : BaseGpuFilter() {

    @JvmField val tag = "FaceRectFilter"

    /**
     * -1 means no texture; deleteTexture resets it to -1, and onDraw draws nothing while it holds.
     */
    @JvmField var textureId = -1
    @JvmField var faceBitmap: Bitmap? = null
    /**
     * Copy of the rect the bitmap was last built for; only its aspect ratio is compared.
     */
    @JvmField var faceRect: RectF? = null
    @JvmField var vertexBuffer: FloatBuffer? = null

    init {
        // Direct, native-order buffer so GL can read it; position 0 makes reads start at the first
        // vertex.
        vertexBuffer = ByteBuffer.allocateDirect(GLVertexConstants.VERTEX_COORDS.size * Float.SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(GLVertexConstants.VERTEX_COORDS).also { buffer ->
                    buffer.position(0)
                }
    }

    // Converts the centre-based pixel rect into clip-space vertices, with y flipped.
    fun updateVertices(dst: RectF) {
        // Example: output 1080x1920 and dst from (-270,-480) to (270,480) give left -0.5, right
        // 0.5, top -0.5, bottom 0.5.
        val wRatio = outputWidth / 2f
        val hRatio = outputHeight / 2f
        val left = dst.left / wRatio
        val top = -dst.bottom / hRatio
        val right = dst.right / wRatio
        val bottom = -dst.top / hRatio

        vertexBuffer!!.clear()
        vertexBuffer!!.put(floatArrayOf(left, top, right, top, left, bottom, right, bottom)).position(0)
    }

    fun isSameAspectRatio(rect1: RectF?, rect2: RectF?): Boolean {
        if (rect1 == null || rect2 == null) {
            return false
        }
        // Cross-multiplied ratio test, e.g. 100x200 against 150x300 gives 30000/30000 = 1; a zero
        // side gives Infinity or NaN and so false.
        val diff = (rect1.height() * rect2.width()) / (rect2.height() * rect1.width())
        return diff > 0.99999 && diff < 1.00001
    }

    fun deleteTexture() {
        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        textureId = -1
    }

    fun createFaceBitmap(faceRect: RectF) {
        val faceRectWidth = faceRect.width()
        val faceRectHeight = faceRect.height()
        // The longer side is 300 px; the other keeps the face rect's aspect ratio.
        val errorText = 300f
        // Example: a 200x100 rect gives 300x150; a square one takes the else branch and gives
        // 300x300.
        val size = when {
            faceRectWidth > faceRectHeight -> Pair(errorText, errorText * faceRectHeight / faceRectWidth)
            else -> Pair(errorText * faceRectWidth / faceRectHeight, errorText)
        }
        val (width, height) = size
        faceBitmap?.recycle()
        faceBitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(faceBitmap!!)
        val icon = loadFaceIcon()
        val iconRotations = arrayOf(0f, 90f, 180f, 270f)

        // One icon per corner, clockwise from top-left, each turned a further 90 degrees.
        iconRotations.forEachIndexed { index, rotation ->
            val x = when (index) {
                in 1..2 -> (canvas.width - icon.width).toFloat()
                else -> 0f
            }
            val y = when (index) {
                in 2..3 -> (canvas.height - icon.height).toFloat()
                else -> 0f
            }
            val rotated = rotateBitmap(icon, rotation)
            canvas.drawBitmap(rotated, x, y, null)
            // Recycle only a distinct copy, so the icon itself survives for the next corner.
            if (rotated != icon) {
                rotated.recycle()
            }
        }
        icon.recycle()
    }

    fun rotateBitmap(icon: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degree) }
        return Bitmap.createBitmap(icon, 0, 0, icon.width, icon.height, matrix, true)
    }

    fun loadFaceIcon(): Bitmap {
        val options = BitmapFactory.Options().apply {
            inPremultiplied = true
            inMutable = true
        }
        return BitmapFactory.decodeResource(Globals.getAppContext().resources, R.drawable.ico_focus_face_s, options)
    }

    fun updateFaceRect(dst: RectF) {
        val lastFaceRect = faceRect
        // An unchanged ratio keeps the bitmap and texture id, e.g. 100x200 then 150x300; only the
        // vertices move.
        if (faceBitmap == null || lastFaceRect == null || !isSameAspectRatio(lastFaceRect, dst)) {
            Log.debug(tag, "updateFaceRect: Create new bitmap because of different ratio.")
            faceRect = RectF(dst)
            createFaceBitmap(faceRect!!)
            // Runs after the rebuild so loadTexture is handed -1 instead of the old texture's id.
            deleteTexture()
        }
        if (BitmapUtils.isValid(faceBitmap)) {
            textureId = TextureLoader.loadTexture(faceBitmap, textureId, false)
        } else {
            Log.error(tag, "FaceRect bitmap is not valid!")
        }
        updateVertices(dst)
    }

    /**
     * Draws its own texture over its own vertices, ignoring the incoming texture id and cube
     * buffer.
     */
    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        runPendingOnDrawTasks()
        GLES20.glViewport(0, 0, outputWidth, outputHeight)
        if (this.textureId == -1) {
            return
        }
        super.onDraw(this.textureId, vertexBuffer, textureBuffer)
    }

    override fun onDestroy() {
        super.onDestroy()
        deleteTexture()
    }
}
