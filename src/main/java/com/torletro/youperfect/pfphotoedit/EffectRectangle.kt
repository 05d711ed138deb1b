/*
 * Draws a photo layer's effect texture onto the scene with alpha blending. It combines that
 * texture with a stroke mask, the input texture, the stencil framebuffer and, when present, the
 * mask object's stroke mask. textureId is the shared state: clearTexture queues its deletion on
 * the draw queue and resets it to -1, while readiness and drawScene both treat -1 and 0 as nothing
 * to draw. mode and speed are timing fields used by animated subclasses, and resetAnimation
 * returns timeStamp and mode to zero.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.RectF
import android.opengl.GLES20
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer

open class EffectRectangle(context: Context?, rect: RectF?, guid: String?) : PhotoClip(context, rect), ReadinessCheck {
    /**
     * Last loop index seen by AnimatedEffectRectangle.computeLoopValue; resetAnimation sets it
     * back to 0.
     */
    var mode = 0
    var guid: String? = null
    // True once the editor made this layer an animation (TextureRectangle.mIsAnimation).
    val isAnimating: Boolean get() = mIsAnimation
    init {
        setStencilAlpha(0f)
        this.guid = guid
    }

    // -1 means no effect texture is attached
    var textureId = -1
    open fun clearTexture() {
        // The id is copied before the reset so the queued deletion removes the old texture rather
        // than -1.
        val texture = textureId
        runOnDraw {
            deleteTexture(texture)
        }
        textureId = -1
    }

    /**
     * Divides the loop duration in AnimatedEffectRectangle: a speed of 2 makes each loop take half
     * as long.
     */
    var speed = 1f

    /** The layer is the editor's animation overlay (the one animation effect over the cover). */
    fun isAnimationEffect(): Boolean = getType() == PhotoClip.Type.animation_overlay

    /** The layer is an animation sticker placed on the photo. */
    fun isAnimationSticker(): Boolean = getType() == PhotoClip.Type.animation_sticker

    /** The animation starts over: its time and loop count go back to zero. */
    open fun resetAnimation() {
        timeStamp = 0.0
        mode = 0
    }

    public override fun isReady(): Boolean {
        return isContentReady()
    }

    // Ready once an effect texture is attached (drawScene skips -1 and 0).
    private fun isContentReady(): Boolean = textureId != -1 && textureId != 0

    override fun createInstance(context: Context?): TextureRectangle? {
        var rect: TextureRectangle?
        try {
            // Reflection copies a subclass that has a (Context, RectF, String) constructor as its
            // own type. Any failure, such as a subclass with a different constructor, falls back
            // to a plain TextureRectangle.
            rect = javaClass.getConstructor(Context::class.java, RectF::class.java, String::class.java).newInstance(
                context, getRect(), guid) as TextureRectangle
        } catch (e: Exception) {
            rect = TextureRectangle(context, getRect())
        }
        return rect
    }

    /**
     * Red at 0.6 alpha, sent as the stroke highlight color on every draw.
     */
    private val HIGHLIGHT_COLOR = floatArrayOf(1.0f, 0f, 0f, 0.6f)
    override fun onRelease() {
        super.onRelease()
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }
    }

    override fun drawScene(texture: Int, frameBuffer: TextureFramebuffer) {
        if (textureId == -1 || textureId == 0) {
            return
        }
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        val maskTextureId = mStrokeMaskTextureId
        val fillMode = mStrokeMode
        // Texture units: 2 holds the input texture, 3 the framebuffer texture, 4 the parent mask
        // and 1 the stroke mask. Unit 0 gets the effect texture last, so unit 0 is left active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.getTexture())
        val parentObject = mMaskObject
        if (parentObject != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, parentObject.mStrokeMaskTextureId)
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // With a mask object, the mask coordinates map this layer's scene rect into the parent's
        // and are rebuilt on each draw; without one, the previous buffer is kept.
        val vertices = if (parentObject != null) GLUtility.computeTextureCoordinates(parentObject.mSceneRect, mSceneRect) else null
        if (vertices != null) {
            mMaskTextureVertexBuffer = GLUtility.generateVertexBuffer(vertices)
        }
        TextureRectangle.setTextureVertexPtrArray(mMaskTextureCoordinatesHandle, mMaskTextureVertexBuffer)
        TextureRectangle.setTextureVertexPtrArray(mRenderTextureCoordinatesHandle, mRenderTextureVertexBuffer)
        TextureRectangle.setTextureVertexPtrArray(mTextureCoordinatesHandle, mTextureVertexBuffer)
        BaseFilter.setPositionVertexPtrArray(mPositionHandle, mVertexBuffer)
        GLES20.glUniform1f(mIsAnimationHandle, (if (mIsAnimation) 1 else 0).toFloat())
        GLES20.glUniform4fv(mColorHandle, 1, mColor, 0)
        GLES20.glUniform1f(mAlphaHandle, 1f)
        GLES20.glUniform1i(mStrokeModeHandle, fillMode)
        GLES20.glUniform4fv(mStrokeHighlightColorHandle, 1, HIGHLIGHT_COLOR, 0)
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLES,
            mVertexInfo.baseOffset,
            mVertexInfo.baseCount)
        // Attribute arrays and blending are turned off again so they do not carry over into the
        // next draw.
        GLES20.glDisableVertexAttribArray(mPositionHandle)
        GLES20.glDisableVertexAttribArray(mTextureCoordinatesHandle)
        GLES20.glDisableVertexAttribArray(mRenderTextureCoordinatesHandle)
        GLES20.glDisableVertexAttribArray(mMaskTextureCoordinatesHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    companion object {
        /**
         * Skips -1, the no-texture value.
         */
        protected fun deleteTexture(fd: Int) {
            if (fd != -1) {
                GLES20.glDeleteTextures(1, intArrayOf(fd), 0)
            }
        }
    }
}
