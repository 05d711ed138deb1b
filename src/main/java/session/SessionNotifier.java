package session;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

/**
 * Tells the state-changed listeners of StatusManager that the current image's edit session took a
 * new state (ShapeBaseFragment, once an effect's state is built).
 */
public final class SessionNotifier {

    private SessionNotifier() {
    }

    /** Posts an APPLY event with the current session's state and the one before it to the listeners. */
    public static void notifyStateChanged() {
        StatusManager manager = StatusManager.getSharedInstance();
        SessionManager session = manager.getCurrentSession();
        if (session == null) {
            return;
        }
        manager.dispatchStateChanged(new ImageStateChangedEvent(manager.getImageId(),
                session.getCurrentState(), session.getPreviousState(),
                ImageStateChangedEvent.ActionDirection.APPLY), null);
    }
}
