/*
 * Runs a list of filters as a chain in which each filter reads the previous filter's output
 * texture. The Builder collects non-null filters and the output size. The group forwards init,
 * resize and destroy to each filter. onDraw creates BaseFilterGroup's two buffers on first use and
 * alternates between them. With filters A, B and C, A draws the input into buffer 1, B reads
 * buffer 1 into buffer 2, and C reads buffer 2 into whatever framebuffer the caller has bound.
 * Exceptions in each lifecycle call are logged and swallowed.
 */
package app.makeup.filter;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.google.common.collect.Iterables;
import com.pf.common.utility.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ExportFilterGroup extends BaseFilterGroup {

    /**
     * This is the builder's own list, because getFilters returns it directly. Filters added to the
     * builder after build() therefore also reach this group.
     */
    public ArrayList<BaseGpuFilter> filters;

    public ExportFilterGroup(ExportFilterGroup.Builder builder) {
        super(ExportFilterGroup.Builder.getWidth(builder), ExportFilterGroup.Builder.getHeight(builder));
        this.filters = Builder.getFilters(builder);
    }

    /**
     * With an empty filter list the loop never runs and nothing is drawn.
     */
    private void drawFilters(int textureId, FloatBuffer gLVertexBuffer, FloatBuffer gLTextureBuffer) {
        runPendingOnDrawTasks();

        createFrameBuffersIfNeeded();
        // Every filter but the last renders into the frame buffers in turn; the last draws to the current target
        Iterator<TextureFramebuffer> fbIterator = Iterables.cycle(effectFrameBuffers).iterator();
        int nextTextureId = textureId;
        for (BaseGpuFilter effectFilter : filters) {
            // The last element is picked out by identity comparison, so only that final pass skips
            // the intermediate buffers.
            if (effectFilter != filters.get(filters.size() - 1)) {
                // The cyclic iterator reuses the two buffers, for example buffer 0, then buffer 1,
                // then buffer 0 again. This works because each pass reads only the previous pass's
                // texture. If the pool is empty, next() throws NoSuchElementException, and onDraw
                // catches and logs it.
                TextureFramebuffer fb = fbIterator.next();
                renderToFramebuffer(nextTextureId, gLVertexBuffer, gLTextureBuffer, fb.getFramebuffer(), effectFilter);
                // The next filter samples the texture this buffer was just rendered into.
                nextTextureId = fb.getTexture();
            } else {
                effectFilter.onDraw(nextTextureId, gLVertexBuffer, gLTextureBuffer);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The steps run in order: the base teardown, then each filter, then the buffers. A
            // throw skips the remaining steps and is only logged.
            super.onDestroy();
            for (BaseGpuFilter effectFilter : filters)
                effectFilter.destroy();

            destroyTexturedFrameBuffers();
        } catch (Throwable e) {
            Log.errorWithThrowable("ExportFilterGroup", "onDestroy failed", e);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer gLVertexBuffer, FloatBuffer gLTextureBuffer) {
        try {
            Log.debug("ExportFilterGroup", "onDraw with textureId=" + textureId);
            drawFilters(textureId, gLVertexBuffer, gLTextureBuffer);
        } catch (Throwable e) {
            Log.errorWithThrowable("ExportFilterGroup", "onDraw failed", e);
        }
    }

    @Override
    public void onInit() {
        try {
            // The base init runs before the filters are initialised.
            super.onInit();
            for (BaseGpuFilter effectFilter : filters)
                effectFilter.init();
        } catch (Throwable e) {
            Log.errorWithThrowable("ExportFilterGroup", "onInit failed", e);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        try {
            super.onOutputSizeChanged(width, height);
            // Every filter receives the same size as the group.
            for (BaseGpuFilter effectFilter : filters)
                effectFilter.onOutputSizeChanged(width, height);
        } catch (Throwable e) {
            Log.errorWithThrowable("ExportFilterGroup", "onOutputSizeChanged failed", e);
        }
    }

    /**
     * addFilter and appendFilter behave identically: each ignores null and appends the filter to
     * the end.
     */
    public static final class Builder {
        public int width;
        public int height;

        public ArrayList<BaseGpuFilter> filters = new ArrayList<>();

        public Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder addFilter(BaseGpuFilter filter) {
            if (filter != null) {
                filters.add(filter);
            }
            return this;
        }

        public Builder appendFilter(BaseGpuFilter filter) {
            if (filter != null) {
                filters.add(filter);
            }
            return this;
        }

        public ExportFilterGroup build() {
            return new ExportFilterGroup(this);
        }

        public static int getWidth(Builder builder) {
            return builder.width;
        }

        public static int getHeight(Builder builder) {
            return builder.height;
        }

        /**
         * Returns the live list as a raw ArrayList, not a copy.
         */
        public static ArrayList getFilters(Builder builder) {
            return builder.filters;
        }
    }
}
