// CameraCtrl's frame syncer: the camera turns it on when the GPS camera setting is on and off when
// capture ends; it keeps that switch.
package framesync;

public final class FrameSyncer {
    private volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
