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

    /*
     * The undo/redo controllers name their steps in two sets: EditViewActivity's UndoAction writes
     * the lifecycle steps (pause/resume/release/reset), EmulationRemovalActivity's UndoRedoController
     * the button steps (onUndoClick/onRedoClick/undoLocal/redoLocal). Each keeps the other set as
     * below: no step of its own, and release drops the listeners at teardown.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        clearListeners();
    }

    public void onUndoClick() {
    }

    public void onRedoClick() {
    }

    public void undoLocal() {
    }

    public void redoLocal() {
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
