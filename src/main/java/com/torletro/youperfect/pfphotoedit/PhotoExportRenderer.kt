/*
 * Renders layers into one offscreen framebuffer, then draws that texture through a final filter
 * into whatever framebuffer was bound before the frame. Each frame advances FrameClock and stamps
 * every regular layer with the elapsed time. While exporting, it also reports a timestamp to the
 * exporter's listener. Either prepareFilter or setExporter must run before the first frame, and
 * clipRect must be set, because both are dereferenced with !!.
 */
package com.torletro.youperfect.pfphotoedit

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import animation.AnimationExporter
import com.torletro.clgpuimage.BaseGpuFilter
import com.torletro.clgpuimage.GLVertexConstants
import com.torletro.youperfect.kernelctrl.gpuimage.OffscreenFrameBuffer
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10

class PhotoExportRenderer : BaseRenderer() {
    private var filter: BaseGpuFilter? = null
    private var filterReady = false
    private var exportListener: GLVertexConstants.TimestampListener? = null
    private var exporting = false
    override fun onSizeChanged(width: Int, height: Int) {
        frameBuffers?.forEach { it.release() }
        stencilFramebuffer?.destroy()
        // After the old ones are released, one offscreen buffer and a stencil framebuffer are
        // rebuilt at the new size.
        frameBuffers = OffscreenFrameBuffer.createArray(1, width, height, true)
        stencilFramebuffer = TextureFramebuffer(width, height)
    }

    var clipRect: RectF? = null
        set(rect) {
            field = rect
        }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        var runnable: Runnable?
        while (runOnDrawQueue.poll().also { runnable = it } != null) {
            runnable?.run()
        }
        val intBuffer = IntBuffer.allocate(1)
        // The binding in effect before this frame is saved so the last pass can draw back into it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, intBuffer)
        // Advancing first means the first frame after beginFrameTiming reads time 0.
        FrameClock.advanceFrame()
        val texture = bindFramebuffer(0)
        val time = FrameClock.elapsedSeconds
        val drawMatrix = FloatArray(16)
        val viewMatrix = this.viewMatrix
        if (exporting) {
            // Nanoseconds with a 0.1 s offset: time 1.2 gives 1,300,000,000.
            exportListener?.onTimestamp(((time + 0.1) * 1000000000).toLong())
        }
        Matrix.multiplyMM(drawMatrix, 0, viewMatrix, 0, photoMatrix, 0)
        val backgroundFilter = backgroundObject
        if (backgroundFilter != null) {
            // The background uses viewMatrix for both matrices, so the photo matrix does not move
            // it.
            backgroundFilter.draw(
                texture,
                viewMatrix,
                viewMatrix,
                flip,
                stencilFramebuffer)
        }
        if (!backgroundOnly) {
            // Only the last control layer is drawn, after all regular layers
            var prev: BaseFilter? = null
            for (f in objects) {
                // Background, focus and control layers are skipped here; focus layers are drawn
                // later with the overlay matrix.
                if (backgroundFilter === f || f.isFocus() || f.isControl()) {
                    if (f.isControl()) {
                        prev = f
                    }
                    continue
                }
                f.timeStamp = time
                f.draw(
                    texture,
                    viewMatrix,
                    drawMatrix,
                    flip,
                    stencilFramebuffer)
            }
            prev?.draw(
                texture,
                viewMatrix,
                drawMatrix,
                flip,
                stencilFramebuffer)
        }
        val overlayMatrix = FloatArray(16)
        Matrix.multiplyMM(overlayMatrix, 0, viewMatrix, 0, this.overlayMatrix, 0)
        for (f in objects) {
            if (f.isFocus()) {
                f.draw(texture, viewMatrix, overlayMatrix, flip, stencilFramebuffer)
            }
        }
        // Restores the saved target and the full view size before the final filter draws the
        // offscreen texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, intBuffer[0])
        GLES20.glViewport(0, 0, viewWidth, viewHeight)
        filter!!.onDraw(texture, cubeBuffer, textureBuffer)
    }

    override fun bindFramebuffer(index: Int): Int {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers!![index].frameBufferId)
        val rect = clipRect
        GLES20.glViewport(
            rect!!.left.toInt(),
            rect.top.toInt(),
            rect.width().toInt(), rect.height().toInt())
        return frameBuffers!![index].textureId
    }

    fun prepareFilter() {
        // Keeps a filter already set by setExporter.
        filter = filter ?: BaseGpuFilter().also { it.init() }
        filterReady = true
    }

    override fun setExporter(exporter: AnimationExporter) {
        // The recording filter serves both as the timestamp listener and as the final draw filter.
        exportListener = exporter.getMp4Generator().recordingFilter2
        filter = exporter.getMp4Generator().recordingFilter2
        exporting = true
    }

    init {
        flip = true
    }
}
