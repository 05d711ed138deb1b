package com.torletro.youcammakeup.kernelctrl.viewengine;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the view engine: it keeps the image buffers of the open images under their
 * image ids (negative ids are the app's fixed slots, such as -7 for the camera shot). The engine
 * owns what it holds: a buffer put under an id replaces and releases the one held there before.
 */
public class ViewEngine {

    /** How a task of the engine was cancelled. */
    public enum TaskCancelType {
    }

    private static final ViewEngine INSTANCE = new ViewEngine();

    private final Map<Long, ImageBufferWrapper> imageBuffers = new HashMap<>();

    public static ViewEngine getInstance() {
        return INSTANCE;
    }

    /** The buffer held under the id, or null. */
    public synchronized ImageBufferWrapper getImageBuffer(long imageId) {
        return imageBuffers.get(imageId);
    }

    public synchronized void putImageBuffer(long imageId, ImageBufferWrapper buffer) {
        ImageBufferWrapper previous = imageBuffers.put(imageId, buffer);
        if (previous != null && previous != buffer) {
            previous.release();
        }
    }

    /** The same as putImageBuffer (the toolbar's name for keeping a rendered buffer in a fixed slot). */
    public void putCachedBuffer(long imageId, ImageBufferWrapper buffer) {
        putImageBuffer(imageId, buffer);
    }
}
