// Written for CameraCtrl.accessDebugPanel, which names DebugPanel.Listener as its return type (it
// returns null): the first commit holds no DebugPanel. Only the named type.
package com.torletro.youcammakeup.debug;

/** The camera's debug panel. */
public final class DebugPanel {
    private DebugPanel() {
    }

    /** Told of the debug panel's events. */
    public interface Listener {
    }
}
