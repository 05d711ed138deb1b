// Plain stand-in for the native live engine's sticker/background image decoder: the engine is not available, so a file decodes as one frame through BitmapFactory.
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.torletro.youcammakeup.core.BaseVenusLive;

import face.data.IntHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageDecoder {

    public static final class Factory {
        public static ImageDecoder create(BaseVenusLive engine) {
            return new ImageDecoder();
        }
    }

    /** The decoded frame and the index of the next one, per decoder slot. */
    private final SparseArray<Bitmap> frames = new SparseArray<>();
    private final SparseArray<Integer> nextIndex = new SparseArray<>();

    /** Opens the file in the slot; false when it can't be decoded. Gives the frame size. */
    public synchronized boolean asyncDecode(int slot, String path, boolean looping, IntHolder width, IntHolder height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap frame = BitmapFactory.decodeFile(path, options);
        if (frame == null) {
            return false;
        }
        frames.put(slot, frame);
        nextIndex.put(slot, 0);
        width.value = frame.getWidth();
        height.value = frame.getHeight();
        return true;
    }

    /**
     * Copies the slot's next frame as RGBA into buffer; nextFrame gets the index after it, or -1
     * past the last frame. False when the slot holds nothing.
     */
    public synchronized boolean decodeNextImage(int slot, ByteBuffer buffer, int width, int height, IntHolder duration,
                                                IntHolder nextFrame, IntHolder frameCount) {
        Bitmap frame = frames.get(slot);
        if (frame == null) {
            return false;
        }
        duration.value = 0;
        frameCount.value = 1;
        int index = nextIndex.get(slot);
        if (index > 0) {
            nextFrame.value = -1;
            return true;
        }
        ((Buffer) buffer).rewind();
        frame.copyPixelsToBuffer(buffer);
        nextIndex.put(slot, index + 1);
        nextFrame.value = index + 1;
        return true;
    }

    /** The next frame of the slot, as decodeNextImage copies it; realWidth/realHeight get the frame's own size. */
    public synchronized boolean getNextImage(int slot, ByteBuffer buffer, int width, int height, IntHolder delay,
                                             IntHolder realWidth, IntHolder realHeight) {
        Bitmap frame = frames.get(slot);
        if (frame == null || !decodeNextImage(slot, buffer, width, height, delay, new IntHolder(), new IntHolder())) {
            return false;
        }
        realWidth.value = frame.getWidth();
        realHeight.value = frame.getHeight();
        return true;
    }

    /** Readies the slot for a new decode: what it held is dropped. */
    public synchronized void prepareDecode(int slot) {
        release(slot);
    }

    public synchronized void release(int slot) {
        frames.remove(slot);
        nextIndex.remove(slot);
    }

    /** Starts the slot's frames again from the first one (nothing happens for an empty slot). */
    public synchronized void reset(int slot) {
        if (frames.get(slot) != null) {
            nextIndex.put(slot, 0);
        }
    }
}
