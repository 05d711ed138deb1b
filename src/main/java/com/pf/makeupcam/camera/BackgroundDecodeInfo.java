/*
 * Streams decoded frames of one background sticker into a direct byte buffer and hands each frame
 * to a camera filter. The constructor prepares the decoder and starts an async decode whose
 * reported size fixes the buffer's size. decodeNext is then called repeatedly, paces itself by the
 * delays the decoder reports, and calls the subclass's onFrame under camera.target's lock: the
 * face variant feeds the secondary filter, the blur variant the primary one.
 */
package com.pf.makeupcam.camera;

import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.pf.common.utility.Log;

import face.data.IntHolder;

import java.nio.ByteBuffer;

import imaging.ImageDecoder;

public abstract class BackgroundDecodeInfo
{
    public final BackgroundEffectHelper camera;
    public final ImageDecoder decoder;
    public final int decodeIndex;
    public final boolean isDecoding;
    public final ByteBuffer buffer;
    public final int width;
    public final int height;
    public final String fullPath;
    public final int frameIndex;
    public long lastDecodeTime;
    public String alignMode;

    public BackgroundDecodeInfo(BackgroundEffectHelper camera, BackgroundConfig.StickerItem item,
            String fullPath, int decodeIndex, int frameIndex)
    {
        this.camera = camera;
        this.decodeIndex = decodeIndex;
        this.frameIndex = frameIndex;
        this.fullPath = fullPath + "/" + item.fileName;
        isDecoding = false;
        alignMode = item.alignMode;
        decoder = ImageDecoder.Factory.create(camera.engine);
        final IntHolder width = new IntHolder();
        final IntHolder height = new IntHolder();

        // Preparation comes before asyncDecode for the same decodeIndex; the size asyncDecode
        // reports sets width and height.
        startDecode();
        if (decoder.asyncDecode(decodeIndex, this.fullPath,
                    false, width, height)) {
            this.width = width.value;
            this.height = height.value;
        } else {
            Log.warn("BackgroundDecodeInfo",
                    "Call asyncDecode() failed!!! backgroundPath=" + this.fullPath);
            // When the start fails, both sizes are 0, so the buffer below gets capacity 0.
            this.width = this.height = 0;
        }

        // Four bytes per pixel, so 640 x 480 gives 1,228,800 bytes.
        buffer = ByteBuffer.allocateDirect(this.width * this.height * 4);
    }

    public void startDecode()
    {
        decoder.prepareDecode(decodeIndex);
    }

    public abstract void onFrame();

    public void decodeNext()
    {
        final long now = System.currentTimeMillis();
        // On the first call lastDecodeTime is still 0, so decoding happens at once.
        if (lastDecodeTime <= 0) {
            lastDecodeTime = now;
        }
        // The next frame's time lies ahead, so nothing is decoded yet.
        if (now < lastDecodeTime) {
            return;
        }
        final IntHolder delayMs = new IntHolder();
        final IntHolder real_width = new IntHolder();
        final IntHolder real_height = new IntHolder();
        if (decoder.getNextImage(decodeIndex,
                buffer, width, height,
                delayMs, real_width, real_height)) {
            // Rewinding lets onFrame's filter read the frame from the start of the buffer.
            buffer.rewind();
            synchronized (camera.target) {
                onFrame();
            }
            // The next due time is the previous one plus the frame delay, but never more than 500
            // ms behind now, so after a stall at most about 500 ms of frames are decoded back to
            // back. Example: last 1000, delay 40, now 1010 gives 1040; after a stall to now 3000
            // it gives 2500.
            lastDecodeTime = Math.max(now - 500, lastDecodeTime + delayMs.value);
        } else {
            // lastDecodeTime stays unchanged, so the next call retries at once.
            Log.warn("BackgroundDecodeInfo",
                    "Call getNextImage() failed!!!");
        }
    }

    public static final class BackgroundFaceDecodeInfo extends BackgroundDecodeInfo
    {
        public BackgroundFaceDecodeInfo(BackgroundEffectHelper camera,
                BackgroundConfig.StickerItem item, String fullPath, int decodeIndex, int frameIndex)
        {
            super(camera, item, fullPath, decodeIndex, frameIndex);
        }

        @Override
        public void onFrame()
        {
            camera.secondaryFilter.setBackgroundBuffer(buffer,
                        width, height,
                        TextureAlignmentUtil.AlignMode.fromName(alignMode), false);
        }
    }

    public static final class BackgroundBlurDecodeInfo extends BackgroundDecodeInfo
    {
        public BackgroundBlurDecodeInfo(BackgroundEffectHelper camera,
                BackgroundConfig.StickerItem item, String fullPath, int decodeIndex, int frameIndex)
        {
            super(camera, item, fullPath, decodeIndex, frameIndex);
        }

        @Override
        public void onFrame()
        {
            camera.primaryFilter.setBackgroundBuffer(buffer,
                        width, height,
                        TextureAlignmentUtil.AlignMode.fromName(alignMode), false);
        }
    }
}
