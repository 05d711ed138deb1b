/*
 * Lifecycle contract for an image-state source: listeners register for ImageStateChangedEvent, and
 * the owner can pause, resume, reset or release it.
 */
package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.pf.common.utility.EventBus;

public interface ImageStateController {
    void addListener(ImageStateListener listener);

    void removeListener(ImageStateListener listener);

    void pause();

    void resume();

    void release();

    void reset();

    interface ImageStateListener extends EventBus.Event {
        void onImageStateChanged(final ImageStateChangedEvent event);
    }
}
