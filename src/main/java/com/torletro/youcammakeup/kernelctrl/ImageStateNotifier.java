package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.pf.common.utility.EventBus;

/**
 * Listeners are kept in an event bus keyed by listener type; each state change is dispatched to
 * every listener registered under ImageStateListener.
 */
public abstract class ImageStateNotifier implements ImageStateController {
    public final EventBus listeners = new EventBus();

    @Override
    public void addListener(ImageStateListener listener) {
        listeners.register(ImageStateListener.class, listener);
    }

    @Override
    public void removeListener(ImageStateListener listener) {
        listeners.unregister(ImageStateListener.class, listener);
    }

    public final void clearListeners() {
        listeners.clear();
    }

    public void notifyImageStateChanged(final ImageStateChangedEvent event) {
        listeners.dispatch(ImageStateListener.class, new EventBus.Listener<ImageStateListener>() {
            @Override
            public void onEvent(ImageStateListener listener) {
                listener.onImageStateChanged(event);
            }
        });
    }
}
