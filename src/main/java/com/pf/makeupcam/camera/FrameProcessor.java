/*
 * Decodes an animated sticker frame by frame and hands each decoded frame to the live makeup
 * filter. StickerParams gathers the sticker's path, looping and mask flags plus the filter context
 * and bridge, and buildIndexed or buildFull create the subclass whose process sends frames either
 * to one sticker slot or to the full-frame sticker. The constructor prepares the decoder, starts
 * an asynchronous decode that reports the frame size, and allocates a direct buffer for one frame.
 * processFrame then paces decoding by each frame's delay, while startSession and endSession toggle
 * the bridge entry at sessionId when the sticker has a face distortion.
 */
package com.pf.makeupcam.camera;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.pf.common.utility.Log;
import com.pf.ymk.template.FunStickerTemplate;

import face.data.IntHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import imaging.ImageDecoder;

public abstract class FrameProcessor {
    final public VisibilityListener context;
    final public QueryConstants bridge;
    final public ImageDecoder decoder;
    final public int handle;
    final public int level;
    final public boolean sessionEnabled;
    final public int sessionId;

    final public int width;
    final public int height;
    final public ByteBuffer frameBuffer;
    public long nextFrameTime;

    final public static class IndexedFrameProcessor extends FrameProcessor {
        public IndexedFrameProcessor(StickerParams params) {
            super(params);
        }

        @Override
        public void process() {
            // Session ids at or above the filter's sticker limit have no slot, so such frames are
            // dropped.
            if (sessionId >= CLMakeupLiveFilter.MAX_STICKER_COUNT)
                return;
            context.filter.updateStickerFrame(frameBuffer, width, height, level, sessionId);
        }
    }

    final public static class FullFrameProcessor extends FrameProcessor {
        public FullFrameProcessor(StickerParams params) {
            super(params);
        }

        @Override
        public void process() {
            context.filter.updateFullFrameSticker(frameBuffer, width, height, level);
        }
    }

    final public static class StickerParams {
        final public VisibilityListener context;
        final public QueryConstants bridge;
        final public int handle;
        final public String stickerPath;
        final public boolean looping;
        final public boolean hasMask;
        final public int level;
        final public int sessionId;

        public StickerParams(VisibilityListener context, QueryConstants bridge, FunStickerTemplate.BaseSticker sticker,
                             String path, int handle, int level, int sessionId) {
            this.context = context;
            this.bridge = bridge;
            this.handle = handle;
            this.level = level;
            this.sessionId = sessionId;
            stickerPath = sticker.prefixFileName(path);
            looping = !sticker.isOneShotEvent();
            hasMask = sticker.getFaceDistortion() != null;
        }

        public FrameProcessor buildIndexed() {
            return new IndexedFrameProcessor(this);
        }

        public FrameProcessor buildFull() {
            return new FullFrameProcessor(this);
        }
    }

    public FrameProcessor(StickerParams params) {
        this.context = params.context;
        this.bridge = params.bridge;
        this.handle = params.handle;
        this.level = params.level;
        this.sessionId = params.sessionId;
        this.decoder = ImageDecoder.Factory.create(params.context.venusCore);
        this.sessionEnabled = params.hasMask;

        IntHolder width = new IntHolder();
        IntHolder height = new IntHolder();

        this.init();
        if (decoder.asyncDecode(this.handle, params.stickerPath, params.looping, width, height)) {
            this.width = width.value;
            this.height = height.value;
        } else {
            Log.warn("DecodeInfo", "Call asyncDecode() failed!!! stickerPath=" + params.stickerPath);
            width.value = height.value = 0;
            this.width = this.height = 0;
        }
        // Four bytes per pixel, so a 200x100 sticker uses an 80000-byte direct buffer.
        this.frameBuffer = ByteBuffer.allocateDirect(width.value * height.value * 4);
    }

    /**
     * Only stickers built with a face distortion touch the bridge; startSession disables the entry
     * at sessionId and endSession enables it again.
     */
    public final void startSession() {
        if (sessionEnabled)
            bridge.disableAt(sessionId);
    }

    public final void endSession() {
        if (sessionEnabled)
            bridge.enableAt(sessionId);
    }

    abstract public void process();

    /**
     * Clearing nextFrameTime makes the next processFrame treat the current time as the due time.
     */
    public void reset() {
        decoder.reset(handle);

        nextFrameTime = 0;
    }

    public void init() {
        decoder.prepareDecode(handle);
    }

    /**
     * 0. Check for next frame time
     * 1. Try to check if there's a valid frame data
     * 2. Process frame data if there's one
     * 3. Re-calculate next frame time
     */
    public void processFrame(boolean forceRefresh) {
        // Without forceRefresh no frame is decoded; the session is only started.
        if (!forceRefresh) {
            startSession();
            return;
        }

        long now = System.currentTimeMillis();
        // A zero time, as after construction or reset, means the first frame is due immediately.
        if (nextFrameTime <= 0) {
            nextFrameTime = now;
        }
        if (now < nextFrameTime) {
            return;
        }

        IntHolder delay = new IntHolder();
        IntHolder indexHolder = new IntHolder();
        IntHolder totalHolder = new IntHolder();
        if (decoder.getNextImage(handle, frameBuffer, width, height, delay, indexHolder, totalHolder)) {
            ((Buffer) frameBuffer).rewind();
            // The filter update and the bridge re-enable run under context.syncLock, excluding any
            // other code that holds that lock.
            synchronized (context.syncLock) {
                process();
                endSession();
            }
            // The due time advances by the frame's delay but never stays more than 500 ms behind
            // now: with nextFrameTime 1000, delay 40 and now 1010 it becomes 1040, while after a
            // stall to now 5000 it becomes 4500, so the next call decodes at once instead of
            // replaying every missed frame.
            nextFrameTime = Math.max(now - 500, (nextFrameTime + delay.value));
        } else {
            Log.warn("DecodeInfo", "Call getNextImage() failed!!!");
            startSession();
        }
    }
}
