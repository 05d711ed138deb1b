/*
 * Renders by uploading a 2048×1280 RGBA texture from a constant buffer on every frame, while the
 * surface callbacks only log. Each frame generates and binds a new texture name. This class
 * deletes none of them, so every draw adds another texture's worth of memory.
 */
package com.torletro.youcammakeup.activity

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.pf.common.utility.Log
import java.nio.LongBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class TextureUploadRenderer: GLSurfaceView.Renderer {
    override fun onDrawFrame(gl: GL10) {
        // Moves the position back to 0 so the upload reads the buffer from its start.
        pixelBuffer.rewind()
        val textureIDs = IntArray(1)
        GLES20.glGenTextures(1, textureIDs, 0)
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0])
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 2048, 1280, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer)
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        Log.debug(TAG, "onSurfaceChanged")
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        Log.debug(TAG, "onSurfaceCreated")
    }

    /**
     * 640 × 2048 longs × 8 bytes = 10,485,760 bytes, exactly 2048 × 1280 pixels × 4 RGBA bytes,
     * the amount glTexImage2D reads.
     */
    private val pixelBuffer = LongBuffer.wrap(LongArray(640 * 2048) { 1 })

    companion object {
        private const val TAG = "TestAllocateMemoryActivity"
    }
}
