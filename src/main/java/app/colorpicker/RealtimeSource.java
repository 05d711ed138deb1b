package app.colorpicker;

/** A task source that may still be preparing; the menu toolbar enters no feature room until it is ready. */
public interface RealtimeSource extends DeviceSource {
    boolean isReady();
}
