/*
 * Immutable pair of booleans, active and visible, set once in the constructor; only visible has an
 * accessor.
 */
package com.pf.makeupcam.camera;

public final class FlagPair {
    public final boolean active;
    public final boolean visible;

    public FlagPair(boolean a, boolean v) {
        active = a;
        visible = v;
    }

    public boolean isVisible() {
        return visible;
    }
}
