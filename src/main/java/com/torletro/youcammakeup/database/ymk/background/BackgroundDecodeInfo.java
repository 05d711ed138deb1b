/*
 * Decodes one background image into an ARGB_8888 Bitmap through a VenusLiveHolder decoder slot.
 * The constructor allocates the slot, starts an asynchronous decode and sizes a direct pixel
 * buffer. decodeBitmap then polls for frames and copies the last decoded pixels into the bitmap.
 * decodeBitmap releases the decoder and the slot on every path, so it must be called exactly once
 * for each instance.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.pf.common.utility.Log;
import face.data.IntHolder;
import imaging.ImageDecoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BackgroundDecodeInfo {
    public final ImageDecoder decoder;
    public final int decoderIndex;
    public final int width;
    public final int height;
    /**
     * The frame index at which decodeBitmap stops polling; it is the only field that is not final.
     */
    public int maxImageCount;
    public final boolean decodeSucceeded;
    public final ByteBuffer pixelBuffer;

    public BackgroundDecodeInfo(String backgroundPath, int maxImageCount) {
        this.maxImageCount = maxImageCount;
        decoder = ImageDecoder.Factory.create(VenusLiveHolder.getInstance());
        decoderIndex = VenusLiveHolder.getInstance().allocateSlot();
        Log.debug("BackgroundDecodeInfo", "decoderIndex=" + this.decoderIndex + ", backgroundPath=" + backgroundPath);
        IntHolder width = new IntHolder();
        IntHolder height = new IntHolder();
        // The decoder fills the two holders with the image's size, which then fixes the bitmap's
        // dimensions.
        decodeSucceeded = decoder.asyncDecode(decoderIndex, backgroundPath, false, width, height);
        if (decodeSucceeded) {
            this.width = width.value;
            this.height = height.value;
        } else {
            Log.warn("BackgroundDecodeInfo", "Call asyncDecode() failed!!! backgroundPath=" + backgroundPath);
            this.width = 0;
            this.height = 0;
        }
        // Four bytes per pixel for ARGB_8888, for example 100x50 gives 20000 bytes; a failed
        // decode gives a zero-capacity buffer.
        pixelBuffer = ByteBuffer.allocateDirect(this.width * this.height * 4);
    }

    public Bitmap decodeBitmap() {
        if (!decodeSucceeded) {
            // The slot is released here too, because this early return skips the release at the
            // end of the method.
            decoder.release(decoderIndex);
            VenusLiveHolder.getInstance().releaseSlot(decoderIndex);
            return null;
        }

        boolean error = false;
        try {
            int index = 0;
            // The loop continues until the reported index reaches maxImageCount, the end marker
            // arrives or a decode call throws. A failed decode call does not stop it: it sleeps 10
            // ms and tries again.
            while (index < maxImageCount) {
                IntHolder srcWidth = new IntHolder();
                IntHolder srcHeight = new IntHolder();
                IntHolder duration = new IntHolder();
                boolean success;
                try {
                    success = decoder.decodeNextImage(decoderIndex, pixelBuffer, width, height, duration, srcWidth, srcHeight);
                } catch (Throwable tr) {
                    Log.errorWithThrowable("BackgroundDecodeInfo", "Call getNextImage() failed", tr);
                    error = true;
                    break;
                }
                if (success) {
                    // -1 marks the end of the image sequence
                    if (srcWidth.value == -1) {
                        break;
                    }
                    ((Buffer) pixelBuffer).rewind();
                    Log.verbose("BackgroundDecodeInfo", "Success! next image index=" + srcWidth.value);
                    // The loop index is taken from srcWidth.value as reported by the decoder, so
                    // the decoder decides how far each successful call advances.
                    index = srcWidth.value;
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // An interrupt restores the thread's interrupt flag and ends polling, but the pixels
            // decoded so far are still turned into a bitmap.
            Thread.currentThread().interrupt();
        }

        decoder.release(decoderIndex);
        VenusLiveHolder.getInstance().releaseSlot(decoderIndex);

        if (error) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        ((Buffer) pixelBuffer).position(0);
        bitmap.copyPixelsFromBuffer(pixelBuffer);
        return bitmap;
    }
}
