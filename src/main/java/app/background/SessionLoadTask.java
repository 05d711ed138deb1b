/*
 * Completes a session load. Unless sessions are kept, it passes the session manager's mask cache
 * names to the panel's mask cleanup and clears the local sessions, then runs the optional
 * callback.
 */
package app.background;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import futures.TaskCallback;

public class SessionLoadTask extends TaskCallback<ImageStateInfo> {
    private final BackgroundPanel backgroundPanel;
    private final boolean keepSessions;
    private final SessionManager manager;
    private final Runnable callback;

    public SessionLoadTask(final BackgroundPanel backgroundPanel, boolean keepSessions, final SessionManager manager, final Runnable callback) {
        this.backgroundPanel = backgroundPanel;
        this.keepSessions = keepSessions;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        // Cleanup comes before the callback, so the callback always runs after local sessions are
        // cleared when they are not kept.
        if (!keepSessions) {
            backgroundPanel.cleanUnusedMasksFor(manager.getMaskCacheNames());
            StatusManager.getSharedInstance().clearLocalSessions();
        }
        // A null callback is allowed and is skipped.
        if (callback != null) {
            callback.run();
        }
    }
}
