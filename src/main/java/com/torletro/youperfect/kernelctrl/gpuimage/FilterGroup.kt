package com.torletro.youperfect.kernelctrl.gpuimage

import android.opengl.GLES20
import com.torletro.clgpuimage.BaseGpuFilter
import texture.TextureCoords
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A filter chain that subclasses fill through [filters] and rebuild with [updateMergedFilters];
 * [onOutputSizeChanged] sizes the chain. Each filter but the last draws into a frame buffer of the
 * output size whose texture the next one reads; the last draws where the group is drawn.
 * [onUpdate] runs once per drawn frame, before the chain. Both callers (BodyTunerFilterGroup,
 * BorderBlurEffect) pass (null, false): no caller decides the second argument, so it is not acted on.
 */
open class FilterGroup(filters: List<BaseGpuFilter>?, flag: Boolean) : BaseGpuFilter() {
    val filters: MutableList<BaseGpuFilter> = ArrayList()
    private val mergedFilters: MutableList<BaseGpuFilter> = ArrayList()
    private val frameBuffers: MutableList<TextureFramebuffer> = ArrayList()
    private val passTextureBuffer: FloatBuffer = ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    val width: Int
        get() = outputWidth

    val height: Int
        get() = outputHeight

    init {
        filters?.let { this.filters.addAll(it) }
        passTextureBuffer.put(TextureCoords.DEFAULT_COORDS).position(0)
    }

    /** Takes the current [filters] as the chain that is drawn. */
    open fun updateMergedFilters() {
        mergedFilters.clear()
        mergedFilters.addAll(filters)
    }

    /** Runs at the start of each drawn frame. */
    open fun onUpdate() {
    }

    /** Hook for a renderer that resumes drawing; nothing calls it. */
    open fun onResumeRender() {
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        for (filter in filters) {
            filter.onOutputSizeChanged(width, height)
        }
        destroyFrameBuffers()
        if (width > 0 && height > 0) {
            for (i in 0 until mergedFilters.size - 1) {
                frameBuffers.add(TextureFramebuffer(width, height, false))
            }
        }
    }

    override fun onDestroy() {
        destroyFrameBuffers()
        for (filter in filters) {
            filter.destroy()
        }
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        runPendingOnDrawTasks()
        onUpdate()
        if (mergedFilters.isEmpty() || frameBuffers.size < mergedFilters.size - 1) {
            return
        }
        val target = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0)
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)

        var input = textureId
        for (i in mergedFilters.indices) {
            val last = i == mergedFilters.size - 1
            if (last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0])
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i].getFramebuffer())
                GLES20.glViewport(0, 0, outputWidth, outputHeight)
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            }
            mergedFilters[i].onDraw(input, cubeBuffer, if (i == 0) textureBuffer else passTextureBuffer)
            if (!last) {
                input = frameBuffers[i].getTexture()
            }
        }
    }

    private fun destroyFrameBuffers() {
        for (frameBuffer in frameBuffers) {
            frameBuffer.destroy()
        }
        frameBuffers.clear()
    }
}
