package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

/**
 * The pan/zoom viewer's buffer loading: which buffer a load asks for and the options of one load.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The buffers the viewer shows: the current rendered view and the cached source image. */
    public enum BufferName {
        curView,
        cachedImage
    }

    /** Loads an image buffer; resetEditInfo drops the edit info kept with the last load. */
    public interface BufferReader {
        ListenableFuture<ImageBufferWrapper> load(boolean resetEditInfo);
    }

    /**
     * One load of a viewer buffer: what to render it with, and the futures the renderer completes
     * (result with the rendered buffer, renderFuture once it is drawn).
     */
    public static class LoadOptions {
        /** Load again even when the buffer is already shown. */
        public boolean forceReload;
        /** Use the buffer already rendered for the current view instead of rendering a new one. */
        public boolean useCurrentView;
        @Nullable
        public BeautifySetting beautifySetting;
        @Nullable
        public RectF[] cropRects;
        @Nullable
        public SettableFuture<ImageBufferWrapper> result;
        @Nullable
        public SettableFuture<Void> renderFuture;
        /** The engine task's parameters (the role the buffer is rendered for); null for the default. */
        @Nullable
        public ViewEngine.TaskParam taskParam;

        public void setBeautifySetting(@Nullable BeautifySetting beautifySetting) {
            this.beautifySetting = beautifySetting;
        }

        /**
         * The rendered buffer once the load has blended it; the task runs after that (or at once
         * when the load carries no result future).
         */
        public ListenableFuture<ImageBufferWrapper> whenBlended(@Nullable Runnable task) {
            if (result == null) {
                result = SettableFuture.create();
            }
            if (task != null) {
                result.addListener(task, Runnable::run);
            }
            return Futures.nonCancellationPropagating(result);
        }
    }
}
