package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.Nullable;

/**
 * The edited image moved from one session state to another: its image id, the state now shown,
 * the state shown before (null when there was none) and the action that moved it.
 */
public class ImageStateChangedEvent {

    /** The action that changed the image's state. */
    public enum ActionDirection {
        /** The image is shown for the first time. */
        INIT,
        /** An effect is applied. */
        APPLY,
        /** An effect is applied again after the faces of the image changed. */
        APPLY_AFTER_FACE_CHANGED,
        /** The faces of the image changed. */
        FACE_CHANGED,
        UNDO,
        REDO,
        /** The edits are reset. */
        RESET,
        /** The premium effects are taken off the image. */
        REMOVE_PREMIUM
    }

    private final long imageId;
    @Nullable
    private final SessionState currentState;
    @Nullable
    private final SessionState previousState;
    private final ActionDirection direction;

    public ImageStateChangedEvent(long imageId, @Nullable SessionState currentState,
                                  @Nullable SessionState previousState, ActionDirection direction) {
        this.imageId = imageId;
        this.currentState = currentState;
        this.previousState = previousState;
        this.direction = direction;
    }

    public long getImageId() {
        return imageId;
    }

    public ActionDirection getDirection() {
        return direction;
    }

    /** The state now shown. */
    @Nullable
    public SessionState getSessionState() {
        return currentState;
    }

    @Nullable
    public SessionState getFirstState() {
        return currentState;
    }

    /** The state shown before, or null. */
    @Nullable
    public SessionState getPreviousState() {
        return previousState;
    }

    @Nullable
    public SessionState getSecondState() {
        return previousState;
    }

    /** True when there is a state to show. */
    public boolean isValid() {
        return currentState != null;
    }

    /** True when the state shown is another one than before. */
    public boolean isStateChanged() {
        return currentState != previousState;
    }

    /** True when the state shown belongs to another image than before, or there was none. */
    public boolean isImageChanged() {
        if (currentState == null || previousState == null) {
            return currentState != previousState;
        }
        ImageStateInfo current = currentState.getImageStateInfo();
        ImageStateInfo previous = previousState.getImageStateInfo();
        if (current == null || previous == null) {
            return current != previous;
        }
        return current.imageId != previous.imageId;
    }

    /** True for an undo or a redo. */
    public boolean isHistoryChange() {
        return direction == ActionDirection.UNDO || direction == ActionDirection.REDO;
    }

    public boolean isReset() {
        return direction == ActionDirection.RESET;
    }

    /** True when an effect was applied. */
    public boolean isApplied() {
        return direction == ActionDirection.APPLY || direction == ActionDirection.APPLY_AFTER_FACE_CHANGED;
    }

    /**
     * True when the session's state was changed from outside the panel showing it (undo, redo,
     * reset, premium effects removed), so the panel takes its settings back from the state.
     */
    public boolean isSessionChanged() {
        return isHistoryChange() || direction == ActionDirection.RESET || direction == ActionDirection.REMOVE_PREMIUM;
    }

}
