/*
 * Creates an RGBA texture of the given size and a framebuffer with that texture as its color
 * attachment, so drawing into the framebuffer fills the texture. The constructor runs setup, which
 * first frees any earlier pair and restores the caller's framebuffer and texture bindings in a
 * finally block. destroy deletes both objects and resets their ids to 0, so a second call does
 * nothing. setup and destroy need a current GL context on the calling thread.
 */
package com.torletro.youperfect.kernelctrl.gpuimage

import android.opengl.GLES20
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Log

class TextureFramebuffer @JvmOverloads constructor(width: Int, height: Int, enableNearest: Boolean = false) {
    private var framebuffer = 0
    private var texture = 0
    private var width = 0
    private var height = 0

    init {
        setup(width, height, enableNearest)
    }

    /**
     * Drains pending GL errors so that the check after glTexImage2D sees only that call's error.
     */
    private fun checkGlError() {
        do {

        } while (GLES20.glGetError() != GLES20.GL_NO_ERROR)
    }

    private fun deleteTexture() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
            texture = 0
        }
    }

    fun destroy() {
        deleteTexture()
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
            framebuffer = 0
        }
    }

    fun getFramebuffer(): Int = framebuffer

    fun getTexture(): Int = texture

    fun setup(width: Int, height: Int, enableNearest: Boolean) {
        this.width = width
        this.height = height
        val boundFramebuffer: Int
        val boundTexture: Int
        val ids = IntArray(1)
        GLES20.glGetError() // clear
        boundFramebuffer = GLMoreUtils.getFramebufferBinding()
        GLES20.glGetError() // clear
        boundTexture = GLMoreUtils.getTexture2DBinding()
        try {
            // This lets setup run again, for example to resize, without leaking the previous
            // texture and framebuffer.
            destroy()
            GLES20.glGenTextures(1, ids, 0)
            texture = ids[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)

            checkGlError()
            // Null data allocates storage without uploading any pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            val glError = GLES20.glGetError()
            if (glError != GLES20.GL_NO_ERROR) {
                Log.error("glTextImage2D", "Use GL_RGBA width: $width ; height: $height ; glError: $glError")
            }
            // Nearest sampling keeps pixel values unblended when the texture is read at another
            // size.
            val filter = if (enableNearest) GLES20.GL_NEAREST else GLES20.GL_LINEAR
            GLMoreUtils.setClampedTextureParameters(GLES20.GL_TEXTURE_2D, filter, filter)
            GLES20.glGenFramebuffers(1, ids, 0)
            framebuffer = ids[0]
            // Bind our new framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
            // Attach the 2D texture to our framebuffer
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0)
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundFramebuffer)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, boundTexture)
        }
    }

    companion object
}
