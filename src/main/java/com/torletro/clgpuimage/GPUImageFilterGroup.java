/*
 * Builds its frame buffers whenever the output size changes and destroys them on resize and on
 * destroy. onDraw draws only while a frame buffer exists for each filter but the last, and saves
 * the caller's frame buffer and viewport so that the last filter draws into them.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import texture.TextureCoords;

/**
 * Runs its filters one after another: each filter but the last draws into a frame buffer of the
 * output size whose texture the next filter reads; the last one draws where the group is drawn.
 * Subclasses hear the output size through onOutputSizeChanged.
 */
public class GPUImageFilterGroup extends BaseGpuFilter {
    private final List<BaseGpuFilter> filters = new ArrayList<>();
    private final List<TextureFramebuffer> frameBuffers = new ArrayList<>();
    /**
     * A direct, native-order float buffer (4 bytes per float) of the default texture coordinates,
     * read by every pass after the first.
     */
    private final FloatBuffer passTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    public GPUImageFilterGroup() {
        // Rewinds the buffer so GL reads the coordinates from the start.
        passTextureBuffer.put(TextureCoords.DEFAULT_COORDS).position(0);
    }

    /** Adds a filter at the end of the chain; add them before the group is set on a view. */
    public void addFilter(BaseGpuFilter filter) {
        filters.add(filter);
    }

    @Override
    public void onInit() {
        for (BaseGpuFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the buffers before destroying the filters.
        destroyFrameBuffers();
        for (BaseGpuFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Buffers of the old size are dropped before new ones are made.
        destroyFrameBuffers();
        for (BaseGpuFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        if (width > 0 && height > 0) {
            // Makes one buffer per filter but the last, so 3 filters get 2 buffers; a size of zero
            // gets none.
            for (int i = 0; i < filters.size() - 1; i++) {
                frameBuffers.add(new TextureFramebuffer(width, height, false));
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Draws nothing when there are no filters or when the buffers are missing (size not yet
        // set, or zero); a single filter needs no buffer.
        if (filters.isEmpty() || frameBuffers.size() < filters.size() - 1) {
            return;
        }
        int[] target = new int[1];
        // The caller's binding and viewport are read here because the intermediate passes rebind
        // both.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            if (last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers.get(i).getFramebuffer());
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
                // Clears to transparent so pixels from the previous frame don't show through.
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Only the first pass uses the caller's texture coordinates; later passes read the
            // whole buffer.
            filters.get(i).onDraw(input, cubeBuffer, i == 0 ? textureBuffer : passTextureBuffer);
            if (!last) {
                input = frameBuffers.get(i).getTexture();
            }
        }
    }

    private void destroyFrameBuffers() {
        for (TextureFramebuffer frameBuffer : frameBuffers) {
            frameBuffer.destroy();
        }
        frameBuffers.clear();
    }
}
