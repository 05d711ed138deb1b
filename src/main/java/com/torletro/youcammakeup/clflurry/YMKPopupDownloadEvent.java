package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

/**
 * The Beauty Circle register screen (BCRegisterActivity) is shown, or one of its options is
 * tapped. The event has no name or keys, so nothing is sent: send() does nothing.
 */
public final class YMKPopupDownloadEvent {

    public enum Operation {
        SHOW, SIGN_UP, CONNECT_WITH_SOCIAL, OTHERS, LOG_IN, CANCEL
    }

    @NonNull
    private final Operation operation;

    public YMKPopupDownloadEvent(@NonNull Operation operation) {
        this.operation = operation;
    }

    @NonNull
    public Operation getOperation() {
        return operation;
    }

    /** No event name is told, so no event is sent. */
    public void send() {
    }
}
