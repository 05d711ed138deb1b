package com.torletro.youcammakeup.camera;

/**
 * Unchecked exception with a fixed message.
 */
final class CameraBusyException extends RuntimeException {
    public CameraBusyException() {
        super("Camera is busy.");
    }
}
