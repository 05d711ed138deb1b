// CameraCtrl.accessDebugPanel names DebugPanel.Listener as its return type (it returns null): only
// that named type stands here, with no panel.
package com.torletro.youcammakeup.debug;

/** The camera's debug panel. */
public final class DebugPanel {
    private DebugPanel() {
    }

    /** Told of the debug panel's events. */
    public interface Listener {
    }
}
