package com.torletro.youcammakeup.camera;

/**
 * This enumeration describes the current state
 * of the camera UI.
 */
public enum UIMode {
    FULL_SCREEN,
    FLOATING_WINDOW;

    /**
     * Returns a new array each call, so callers may change it.
     */
    public static UIMode[] getAll() {
        return new UIMode[] { FULL_SCREEN, FLOATING_WINDOW };
    }
}
